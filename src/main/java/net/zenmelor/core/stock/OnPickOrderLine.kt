/*
 * Serializable order line that pairs the ordered quantity with the quantity picked so far.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The customer may be null, and orderId and qtyPicked use the snake_case keys order_id and
 * qty_picked.
 */
@Serializable
data class OnPickOrderLine(
    @SerialName("order_id") val orderId: Long,
    val number: String,
    val customer: String?,
    val qty: Int,
    @SerialName("qty_picked") val qtyPicked: Int,
)
