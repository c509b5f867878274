/*
 * Serializable record of company details; accent and logo may be null.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key for currencySymbol is currency_symbol.
 */
@Serializable
data class Company(val name: String, @SerialName(value = "currency_symbol") val currencySymbol: String, val timezone: String, val accent: String?, val logo: String?)
