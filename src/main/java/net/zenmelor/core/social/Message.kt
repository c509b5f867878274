package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** One message of a conversation; [media] holds attachment URLs. */
@Serializable
data class Message(
    val id: Long,
    val body: String,
    val type: String,
    val sender: User?,
    val media: List<String>,
    val time: String,
)
