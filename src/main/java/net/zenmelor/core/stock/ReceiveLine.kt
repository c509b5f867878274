/*
 * Pairs a line id, serialized as line_id, with a quantity.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceiveLine(
    @SerialName("line_id") val lineId: Long,
    val qty: Int,
)
