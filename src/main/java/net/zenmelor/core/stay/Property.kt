/*
 * Holds one lodging property's settings as decoded data: name, contact and branding text, timezone
 * and local date, check-in and check-out times with display labels, booking switches and limits,
 * policy texts, and accepted payment methods and ID types. All properties are read-only, and the
 * multi-word ones map to snake_case keys through SerialName.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so with the default serializer configuration every key must be
 * present when decoding, and nullable ones must still appear, even as null; a missing key makes
 * decoding fail.
 */
@Serializable
data class Property(
    val name: String,
    val tagline: String?,
    val about: String?,
    val address: String?,
    val phone: String?,
    val email: String?,
    val accent: String?,
    val logo: String?,
    val hero: String?,
    val timezone: String,
    /** The property's own calendar date. */
    val today: String,
    val currency: Currency,

    @SerialName("checkin_time") val checkinTime: String,
    @SerialName("checkin_time_label") val checkinTimeLabel: String,
    @SerialName("checkout_time") val checkoutTime: String,
    @SerialName("checkout_time_label") val checkoutTimeLabel: String,

    @SerialName("online_booking") val onlineBooking: Boolean,
    @SerialName("self_checkin") val selfCheckin: Boolean,
    @SerialName("require_paid_checkin") val requirePaidCheckin: Boolean,
    @SerialName("max_nights") val maxNights: Int,
    /** How many days ahead guests may book. */
    @SerialName("booking_window_days") val bookingWindowDays: Int,

    @SerialName("cancel_policy") val cancelPolicy: String?,
    @SerialName("registration_terms") val registrationTerms: String?,
    @SerialName("house_rules") val houseRules: String?,

    @SerialName("payment_methods") val paymentMethods: List<String>,
    /** Physical ID types this property accepts. */
    @SerialName("id_types") val idTypes: List<String>,
)
