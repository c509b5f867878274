/*
 * Holds a guest's online check-in submission as a serializable value.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Name and ID fields use snake_case keys; only vehicle and eta may be omitted, and they default to
 * null.
 */
@Serializable
data class CheckInOnlineRequest(
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    val phone: String,
    val address: String,
    @SerialName("id_type") val idType: String,
    @SerialName("id_last4") val idLast4: String,
    val vehicle: String? = null,
    val eta: String? = null,
    val agree: Boolean,
    val signature: String
)
