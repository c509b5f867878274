package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A direct or group conversation; [type] is "direct" or "group". */
@Serializable
data class Conversation(
    val id: Long,
    val title: String,
    val type: String,
    @SerialName("last_message") val lastMessage: String? = null,
)
