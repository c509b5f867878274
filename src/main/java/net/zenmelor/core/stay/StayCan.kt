package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The `can` feature-flag block of a stay: five booleans telling which actions are available.
 * All five keys are required when deserializing.
 */
@Serializable
public data class StayCan(
    @SerialName("check_in_online") val checkInOnline: Boolean,
    @SerialName("collect_room") val collectRoom: Boolean,
    @SerialName("check_out") val checkOut: Boolean,
    val cancel: Boolean,
    @SerialName("send_request") val sendRequest: Boolean,
)
