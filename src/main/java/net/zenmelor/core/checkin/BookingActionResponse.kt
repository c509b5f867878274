package net.zenmelor.core.checkin

import kotlinx.serialization.Serializable

/**
 * Envelope for a booking action: `{ message: string, data: ClassBooking }`,
 * where `data` is the affected booking.
 */
@Serializable
data class BookingActionResponse(
    val message: String,
    val data: ClassBooking,
)
