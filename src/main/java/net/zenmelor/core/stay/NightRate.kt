package net.zenmelor.core.stay

import kotlinx.serialization.Serializable
import net.zenmelor.core.common.Amount

/** The price of one night of a quote. */
@Serializable
data class NightRate(
    val date: String,
    val rate: Amount,
)
