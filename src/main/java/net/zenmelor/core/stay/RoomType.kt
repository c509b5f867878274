/*
 * Serializable room type record read by kotlinx.serialization, holding capacity, display details,
 * rates and amenities.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.Amount

/**
 * JSON keys max_guests and weekend_rate map to maxGuests and weekendRate; other properties use
 * their own names.
 */
@Serializable
data class RoomType(
    val id: Long,
    val name: String,
    val description: String?,
    val beds: String?,
    @SerialName("max_guests") val maxGuests: Int,
    val photo: String?,
    val color: String?,
    val rate: Amount,
    @SerialName("weekend_rate") val weekendRate: Amount?,
    val amenities: List<Amenity>,
)
