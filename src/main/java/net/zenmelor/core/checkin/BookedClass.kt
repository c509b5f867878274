package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.IdName

/**
 * A condensed view of a booked class session.
 *
 * `startsAt`, `localDate` and `localTime` are kept as the strings the
 * server sends.
 */
@Serializable
data class BookedClass(
    @SerialName("session_id")
    val sessionId: Long,
    val name: String,
    val color: String?,
    val instructor: String?,
    val location: IdName?,
    @SerialName("starts_at")
    val startsAt: String,
    @SerialName("local_date")
    val localDate: String,
    @SerialName("local_time")
    val localTime: String,
)
