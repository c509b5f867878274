/*
 * Serializable response carrying a token and a Stay; the message may be absent.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.Serializable

@Serializable
data class StayTokenResponse(
    val token: String,
    val data: Stay,
    val message: String? = null,
)
