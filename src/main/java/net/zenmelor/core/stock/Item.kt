package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.Amount

/** A stock item with its codes, cost and price, and per-location stock. */
@Serializable
data class Item(
    val id: Long,
    val sku: String,
    val name: String,
    val unit: String,
    val active: Boolean,
    val category: String?,
    val photo: String?,
    val barcode: String?,
    val codes: List<ItemCode>,
    val cost: Amount,
    val price: Amount,
    @SerialName("on_hand") val onHand: Int,
    @SerialName("reorder_point") val reorderPoint: Int?,
    val low: Boolean,
    val stock: List<LocationStock>,
)
