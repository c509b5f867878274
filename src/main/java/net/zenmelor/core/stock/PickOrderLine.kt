package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized with snake_case names for the picked and on-hand fields; other properties keep their
 * Kotlin names.
 */
@Serializable
data class PickOrderLine(
    val id: Long,
    val item: LineItem,
    /** Ordered quantity. */
    val qty: Int,
    /** Quantity picked so far. */
    @SerialName("qty_picked") val qtyPicked: Int,
    val bin: String?,
    /** Quantity on hand at this location. */
    @SerialName("on_hand_here") val onHandHere: Int,
)
