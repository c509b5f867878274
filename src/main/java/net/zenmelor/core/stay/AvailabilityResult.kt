/*
 * Serializable entry pairing a room type with its remaining count, party fit, bookability and
 * quote.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AvailabilityResult(
    @SerialName("room_type")
    val roomType: RoomType,
    @SerialName("rooms_left")
    val roomsLeft: Int,
    @SerialName("fits_party")
    val fitsParty: Boolean,
    val bookable: Boolean,
    val quote: StayQuote,
)
