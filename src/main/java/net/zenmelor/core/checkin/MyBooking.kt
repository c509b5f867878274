/*
 * Serializable record pairing a booking's numeric id with its status, kept as unchecked text.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.Serializable

@Serializable
data class MyBooking(
    val id: Long,
    val status: String,
)
