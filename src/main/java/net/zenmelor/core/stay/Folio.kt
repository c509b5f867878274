/*
 * Serializable snapshot of a folio: its lines plus charges, paid and balance totals.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.Serializable
import net.zenmelor.core.common.Amount

@Serializable
data class Folio(
    val lines: List<FolioLine>,
    val charges: Amount,
    val paid: Amount,
    val balance: Amount,
)
