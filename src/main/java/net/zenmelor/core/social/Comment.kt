/*
 * A comment on a post: its author, its text and when it was made.
 */
package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Comment(
    val id: Long,
    val author: User,
    val body: String,
    @SerialName("created_at") val createdAt: String,
)
