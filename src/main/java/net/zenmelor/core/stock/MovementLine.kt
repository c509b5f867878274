/*
 * Serializable line pairing an item id, a quantity and an optional cost, which defaults to null.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MovementLine(
    @SerialName("item_id") val itemId: Long,
    val qty: Int,
    val cost: Double? = null,
)
