/*
 * Holds one guest stay as a serializable record, bundling its status, guest, room type, dates,
 * head counts, folio, payment, key and requests so they travel together when encoded or decoded.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys onto these camelCase properties; none has a default, so under
 * default settings every key must be present, and dates and times stay unparsed strings.
 */
@Serializable
data class Stay(
    val code: String,
    val status: String,
    @SerialName("status_label") val statusLabel: String,
    val guest: Guest,
    @SerialName("room_type") val roomType: RoomType,
    val arrival: String,
    val departure: String,
    val nights: Int,
    @SerialName("checkin_time_label") val checkinTimeLabel: String,
    @SerialName("checkout_time_label") val checkoutTimeLabel: String,
    val adults: Int,
    val children: Int,
    val eta: String?,
    @SerialName("special_requests") val specialRequests: String?,
    @SerialName("online_checkin_at") val onlineCheckinAt: String?,
    @SerialName("checked_in_at") val checkedInAt: String?,
    @SerialName("checked_out_at") val checkedOutAt: String?,
    @SerialName("cancel_reason") val cancelReason: String?,
    val can: StayCan,
    val key: RoomKey?,
    val folio: Folio,
    val payment: StayPayment,
    val requests: List<StayRequest>,
    @SerialName("web_url") val webUrl: String,
)
