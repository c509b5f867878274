/*
 * Search results, split into matching people, hashtags and posts.
 */
package net.zenmelor.core.social

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponse(
    val people: List<User>,
    val hashtags: List<Hashtag>,
    val posts: List<Post>,
)
