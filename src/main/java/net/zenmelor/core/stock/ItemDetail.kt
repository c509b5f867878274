/*
 * Holds one stock item in full as a kotlinx serializable record, with @SerialName mapping
 * snake_case JSON keys onto camelCase properties. toItem() cuts it down to the shorter Item by
 * dropping the supplier, sales, order and movement fields.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.Amount
import net.zenmelor.core.common.IdName

/** Richer than [Item]. */
@Serializable
public data class ItemDetail(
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
    val description: String?,
    val supplier: IdName?,
    @SerialName("supplier_sku") val supplierSku: String?,
    @SerialName("reorder_qty") val reorderQty: Int?,
    @SerialName("sold_last_30_days") val soldLast30Days: Int,
    @SerialName("on_order") val onOrder: List<OnOrderLine>,
    @SerialName("on_pick_orders") val onPickOrders: List<OnPickOrderLine>,
    val movements: List<Movement>,
) {
    /**
     * Passes the first fifteen properties by position, so their order here must match the order of
     * Item's constructor parameters.
     */
    public fun toItem(): Item = Item(
        id, sku, name, unit, active, category, photo, barcode, codes,
        cost, price, onHand, reorderPoint, low, stock,
    )
}
