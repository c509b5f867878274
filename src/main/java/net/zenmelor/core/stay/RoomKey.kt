/*
 * Serializable room record whose floor and door code may be null.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * doorCode is read and written under the name door_code.
 */
@Serializable
data class RoomKey(
    val room: String,
    val floor: String?,
    @SerialName("door_code") val doorCode: String?
)
