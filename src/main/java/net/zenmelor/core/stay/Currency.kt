/*
 * Pairs a currency's display symbol with its code for serialization.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.Serializable

@Serializable
data class Currency(
    val symbol: String,
    val code: String
)
