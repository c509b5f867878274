/*
 * Holds one purchase order line (its item, quantities and unit cost in cents) as a
 * kotlinx-serializable value.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys onto these properties.
 */
@Serializable
data class PurchaseOrderLine(
    val id: Long,
    val item: LineItem,
    @SerialName("qty_ordered") val qtyOrdered: Int,
    @SerialName("qty_received") val qtyReceived: Int,
    @SerialName("qty_remaining") val qtyRemaining: Int,
    @SerialName("unit_cost_cents") val unitCostCents: Long,
)
