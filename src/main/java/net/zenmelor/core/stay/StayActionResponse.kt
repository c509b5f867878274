/*
 * Serializable reply pairing a message string with the Stay carried under data.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.Serializable

@Serializable
data class StayActionResponse(
    val message: String,
    val data: Stay,
)
