package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The caller's reaction after the change (null: none) and the post's new reaction count. */
@Serializable
data class ReactResponse(
    val reaction: String?,
    @SerialName("reactions_count") val reactionsCount: Int,
)
