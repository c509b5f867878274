/*
 * Holds one decoded check-in response for a member: current and listed memberships, recent visit
 * count, waiver flag, business and booking settings, and a demo flag.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Two properties read snake_case JSON keys through SerialName, and the others decode under their
 * own names.
 */
@Serializable data class CheckinMe(
    val member: Member,
    val membership: Membership?,
    val memberships: List<Membership>,
    @SerialName("visits_last_30_days") val visitsLast30Days: Int,
    @SerialName("waiver_needed") val waiverNeeded: Boolean,
    val business: Business,
    val booking: BookingSettings,
    val demo: Boolean,
)
