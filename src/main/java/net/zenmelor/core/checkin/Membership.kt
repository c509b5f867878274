/*
 * Holds one membership record for kotlinx.serialization, mapping snake_case keys to camelCase
 * properties.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so every key must be present when decoding; the nullable ones only
 * accept an explicit null.
 */
@Serializable
data class Membership(
    val id: Long,
    @SerialName("plan_name") val planName: String,
    val kind: String,
    val state: String,
    val summary: String,
    @SerialName("starts_on") val startsOn: String?,
    @SerialName("ends_on") val endsOn: String?,
    @SerialName("visits_left") val visitsLeft: Int?,
    @SerialName("visits_total") val visitsTotal: Int?,
    @SerialName("frozen_until") val frozenUntil: String?,
    @SerialName("access_hours") val accessHours: String?,
    @SerialName("guest_passes_per_month") val guestPassesPerMonth: Int?,
)
