/*
 * Serializable occupancy snapshot: a required current count, with capacity and percent both
 * nullable.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.Serializable

@Serializable
data class Occupancy(
    val now: Int,
    val capacity: Int?,
    val percent: Int?,
)
