/*
 * Booking options for kotlinx.serialization; the snake_case keys window_days and cancel_hours map
 * onto camelCase properties.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BookingSettings(
    val enabled: Boolean,
    @SerialName("window_days") val windowDays: Int,
    @SerialName("cancel_hours") val cancelHours: Int,
)
