/*
 * Holds the token and member decoded from a check-in sign-in response.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.Serializable

@Serializable
data class CheckinAuthResponse(
    val token: String,
    val member: Member,
)
