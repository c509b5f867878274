/*
 * Serializable holder pairing a token string with its Staff record.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.Serializable

@Serializable
data class StockAuthResponse(
    val token: String,
    val staff: Staff,
)
