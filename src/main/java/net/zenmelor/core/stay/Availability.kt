/*
 * Serializable availability answer holding stay dates, night count, party size and the matching
 * room results.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.Serializable

@Serializable
data class Availability(
    val arrival: String,
    val departure: String,
    val nights: Int,
    val adults: Int,
    val children: Int,
    val results: List<AvailabilityResult>,
)
