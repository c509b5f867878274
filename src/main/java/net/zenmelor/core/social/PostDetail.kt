package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A post with its first page of comments, oldest first. */
@Serializable
data class PostDetail(
    val id: Long,
    val author: User,
    val body: String,
    val visibility: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("my_reaction") val myReaction: String? = null,
    val counts: PostCounts,
    val comments: List<Comment>,
) {
    /** Drops the comments. */
    fun toPost(): Post = Post(id, author, body, visibility, createdAt, myReaction, counts)
}
