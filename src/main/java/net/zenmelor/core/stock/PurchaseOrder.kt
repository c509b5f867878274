/*
 * Holds one purchase order for kotlinx.serialization, mapping its snake_case keys onto Kotlin
 * properties.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.Amount
import net.zenmelor.core.common.IdName

/**
 * No property has a default, so every key must be present when decoding; only supplier, expectedOn
 * and orderedAt may be null.
 */
@Serializable
data class PurchaseOrder(
    val id: Long,
    val number: String,
    val status: String,
    @SerialName("status_label") val statusLabel: String,
    val supplier: IdName?,
    val location: IdName,
    @SerialName("expected_on") val expectedOn: String?,
    @SerialName("ordered_at") val orderedAt: String?,
    @SerialName("lines_count") val linesCount: Int,
    @SerialName("units_ordered") val unitsOrdered: Int,
    @SerialName("units_received") val unitsReceived: Int,
    val total: Amount,
)
