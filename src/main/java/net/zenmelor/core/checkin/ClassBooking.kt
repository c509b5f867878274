/*
 * Models one class booking decoded from JSON, with its status and cancellation deadline kept as
 * plain strings.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key class maps to session because class is a Kotlin keyword, and cancelBy may be null.
 */
@Serializable data class ClassBooking(
    val id: Long,
    val status: String,
    @SerialName("class") val session: BookedClass,
    @SerialName("cancel_by") val cancelBy: String?,
)
