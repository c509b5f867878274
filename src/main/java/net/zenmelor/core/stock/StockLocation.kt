/*
 * Serializable location record where id and name are required, while code and address may be null.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.Serializable

@Serializable
data class StockLocation(
    val id: Long,
    val name: String,
    val code: String?,
    val address: String?,
)
