package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The signed-in gym member. */
@Serializable
data class Member(
    val id: Long,
    val name: String,
    val email: String,
    @SerialName("home_location") val homeLocation: MemberLocation?,
)
