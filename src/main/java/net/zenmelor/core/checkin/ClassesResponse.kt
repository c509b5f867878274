/*
 * Serializable response pairing one class booking state with its list of class sessions.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.Serializable

@Serializable
data class ClassesResponse(
    val booking: ClassBookingState,
    val data: List<ClassSession>,
)
