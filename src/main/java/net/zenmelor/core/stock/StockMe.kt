/*
 * Serializable record of staff, company, movement modes and flags, reading allowNegative from
 * allow_negative.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StockMe(
    val staff: Staff,
    val company: Company,
    val modes: List<MovementMode>,
    @SerialName("allow_negative") val allowNegative: Boolean,
    val demo: Boolean,
)
