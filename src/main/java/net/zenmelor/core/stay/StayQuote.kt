/*
 * Stay price breakdown: per-night rates plus room, tax, fees and total amounts, serialized with
 * kotlinx.serialization.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.Amount

/**
 * The fees label may be null and is read from the JSON key fees_label.
 */
@Serializable
data class StayQuote(
    val nights: List<NightRate>,
    val room: Amount,
    val tax: Amount,
    val fees: Amount,
    @SerialName("fees_label") val feesLabel: String?,
    val total: Amount,
)
