/*
 * Serializable movement request; location fields use snake_case JSON names.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MovementRequest(
    val mode: String,
    @SerialName("location_id") val locationId: Long,
    @SerialName("to_location_id") val toLocationId: Long? = null,
    val reference: String? = null,
    val reason: String? = null,
    val lines: List<MovementLine>,
)
