/*
 * Serializable response pairing a text message with a PurchaseOrder.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.Serializable

@Serializable
data class ReceiveResponse(
    val message: String,
    val data: PurchaseOrder
)
