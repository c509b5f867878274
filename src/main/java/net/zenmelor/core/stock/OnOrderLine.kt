package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One purchase order line with its ordered and received quantities. */
@Serializable
data class OnOrderLine(
    @SerialName("purchase_order_id") val purchaseOrderId: Long, val number: String,
    val status: String,
    @SerialName("qty_ordered") val qtyOrdered: Int,
    @SerialName("qty_received") val qtyReceived: Int,
    @SerialName("expected_on") val expectedOn: String?,
)
