package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A post as lists show it. [myReaction] is the signed-in user's reaction type, if any. */
@Serializable
data class Post(
    val id: Long,
    val author: User,
    val body: String,
    /** "public", "followers" or "private". */
    val visibility: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("my_reaction") val myReaction: String? = null,
    val counts: PostCounts,
)
