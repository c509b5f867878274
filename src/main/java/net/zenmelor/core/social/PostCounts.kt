package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** A post's counters; null when the server leaves one out. */
@Serializable
data class PostCounts(
    val reactions: Int? = null,
    val comments: Int? = null,
)
