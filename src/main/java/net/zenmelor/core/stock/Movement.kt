package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.IdName

/** A row in the stock ledger. */
@Serializable
data class Movement(
    val id: Long,
    val type: String,
    @SerialName("type_label") val typeLabel: String,
    val qty: Int,
    val balance: Int,
    val location: IdName,
    @SerialName("unit_cost_cents") val unitCostCents: Long?,
    val reference: String?,
    val reason: String?,
    val staff: String?,
    val at: String,
)
