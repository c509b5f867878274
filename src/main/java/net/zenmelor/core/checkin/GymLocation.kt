/*
 * Serializable gym location; only the address and opening hours may be null.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Opening hours arrive under the JSON key opening_hours and stay raw, unparsed JSON.
 */
@Serializable
data class GymLocation(
    val id: Long,
    val name: String,
    val address: String?,
    val home: Boolean,
    val occupancy: Occupancy,
    @SerialName("opening_hours") val openingHours: JsonElement?,
)
