/*
 * Business profile for kotlinx.serialization; phone, email, accent and logo accept null, and
 * currency_symbol maps to currencySymbol.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Business(
    val name: String,
    val phone: String?,
    val email: String?,
    val accent: String?,
    val logo: String?,
    val timezone: String,
    @SerialName("currency_symbol") val currencySymbol: String,
)
