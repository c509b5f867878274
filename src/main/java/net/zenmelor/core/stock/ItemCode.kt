package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One code for a stock item, with its pack quantity and an optional label.
 */
@Serializable
data class ItemCode(
    val code: String,
    @SerialName("pack_qty") val packQty: Int,
    val label: String?,
)
