package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What the server confirms of a message just sent. */
@Serializable
data class SentMessage(
    val id: Long,
    val body: String,
    @SerialName("created_at") val createdAt: String,
)
