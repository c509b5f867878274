/*
 * Holds one purchase order, decoded by kotlinx.serialization from snake_case JSON keys, with its
 * lines and receipts, and reduces it to the shorter PurchaseOrder row.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import net.zenmelor.core.common.Amount
import net.zenmelor.core.common.IdName

/**
 * toSummary passes twelve fields by position and drops notes, lines and receipts, so the result
 * depends on PurchaseOrder's parameter order; reordering the three Int counts there would still
 * compile but swap their values.
 */
@Serializable
data class PurchaseOrderDetail(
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
    val notes: String?,
    val lines: List<PurchaseOrderLine>,
    // Receipts are kept as raw JSON objects.
    val receipts: List<JsonObject>,
) {
    /** Projects to the list-row type. */
    fun toSummary(): PurchaseOrder =
        PurchaseOrder(
            id,
            number,
            status,
            statusLabel,
            supplier,
            location,
            expectedOn,
            orderedAt,
            linesCount,
            unitsOrdered,
            unitsReceived,
            total,
        )
}
