/*
 * Holds a serializable class-booking state with two flags and an optional, nullable note.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only openToYou is renamed when serialized; the other fields keep their Kotlin names.
 */
@Serializable
data class ClassBookingState(
    val enabled: Boolean,
    @SerialName("open_to_you") val openToYou: Boolean,
    val note: String?,
)
