package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.IdName

/**
 * One bookable class occurrence in a day's schedule.
 */
@Serializable
data class ClassSession(
    val id: Long,
    val name: String,
    val description: String?,
    val color: String?,
    val instructor: String?,
    val location: IdName?,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String,
    @SerialName("local_date") val localDate: String,
    @SerialName("local_time") val localTime: String,
    @SerialName("duration_minutes") val durationMinutes: Int,
    val capacity: Int?,
    val taken: Int,
    @SerialName("spots_left") val spotsLeft: Int?,
    val full: Boolean,
    @SerialName("my_booking") val myBooking: MyBooking?,
)
