package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** A hashtag and how many posts carry it. */
@Serializable
data class Hashtag(
    val tag: String,
    val posts: Int,
)
