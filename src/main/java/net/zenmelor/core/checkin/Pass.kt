/*
 * Holds one check-in pass decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so every key must be present when decoding, though qr_svg and
 * membership_line may be null.
 */
@Serializable
data class Pass(
    val name: String,
    val code: String,
    @SerialName("qr_payload") val qrPayload: String,
    @SerialName("qr_svg") val qrSvg: String?,
    val status: String,
    @SerialName("status_label") val statusLabel: String,
    @SerialName("membership_line") val membershipLine: String?,
)
