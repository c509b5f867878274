/*
 * Holds a code with its pack quantity and optional label; pack fields use snake_case serial names.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScanInfo(
    val code: String,
    @SerialName("pack_qty") val packQty: Int,
    @SerialName("pack_label") val packLabel: String?
)
