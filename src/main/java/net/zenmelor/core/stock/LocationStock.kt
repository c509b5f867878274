/*
 * Serializable quantity at one location; locationId maps to the JSON key location_id, and bin may
 * be null.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocationStock(
    @SerialName("location_id") val locationId: Long,
    val location: String,
    val qty: Int,
    val bin: String?,
)
