package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Something that happened to the signed-in user: [actor] did what [text] says. */
@Serializable
data class Notification(
    val id: Long,
    val actor: User,
    val text: String,
    @SerialName("created_at") val createdAt: String,
)
