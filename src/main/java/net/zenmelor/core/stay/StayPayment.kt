package net.zenmelor.core.stay

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The `payment` block of a stay.
 *   - [methods] — the available payment method identifiers.
 *   - [cardOnWeb] — `payment.card_on_web`: whether card payment on the web is offered.
 */
@Serializable
public data class StayPayment(
    val methods: List<String>,
    @SerialName("card_on_web") val cardOnWeb: Boolean,
)
