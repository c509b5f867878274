/*
 * Serializable stay request; status and creation time are kept as plain strings, with JSON
 * created_at mapped to createdAt.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StayRequest(
    val id: Long,
    val message: String,
    val status: String,
    @SerialName("created_at") val createdAt: String,
)
