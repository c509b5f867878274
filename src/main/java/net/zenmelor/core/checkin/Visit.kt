/*
 * Holds one check-in record for kotlinx.serialization, mapping snake_case JSON keys to camelCase
 * properties through @SerialName.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.IdName

/**
 * Both timestamps stay raw strings with no parsing; checkedOutAt, location, planName and
 * classBookingId may be null.
 */
@Serializable
data class Visit(
    val id: Long,
    @SerialName("checked_in_at")  val checkedInAt: String,
    @SerialName("checked_out_at") val checkedOutAt: String?,
    val location: IdName?,
    val method: String,
    @SerialName("plan_name")        val planName: String?,
    @SerialName("used_visit")       val usedVisit: Boolean,
    @SerialName("class_booking_id") val classBookingId: Long?
)
