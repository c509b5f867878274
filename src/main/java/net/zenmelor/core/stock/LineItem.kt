package net.zenmelor.core.stock

import kotlinx.serialization.Serializable

/** A stock item with its barcode and item codes. */
@Serializable
data class LineItem(
    val id: Long,
    val sku: String,
    val name: String,
    val unit: String,
    val barcode: String?,
    val codes: List<ItemCode>,
)
