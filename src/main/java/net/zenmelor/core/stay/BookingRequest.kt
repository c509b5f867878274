package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A room type for dates and a party, booked in the guest's name (lookup later takes the last name). */
@Serializable
data class BookingRequest(
    @SerialName("room_type_id") val roomTypeId: Long,
    val arrival: String,
    val departure: String,
    val adults: Int,
    val children: Int,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    val email: String,
)
