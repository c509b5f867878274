package net.zenmelor.social.post

import net.zenmelor.core.net.ApiError
import net.zenmelor.core.social.Comment
import net.zenmelor.core.social.Post

/**
 * Post detail screen state.
 */
data class PostDetailState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: ApiError? = null,
    val post: Post? = null,
    val comments: List<Comment> = emptyList(),
    val nextCommentsPage: Int? = null,
    val loadingComments: Boolean = false,
    val commentsError: ApiError? = null,
    val sending: Boolean = false,
    val deleting: Boolean = false,
    /** Set when the post was deleted. */
    val deleted: Boolean = false,
)
