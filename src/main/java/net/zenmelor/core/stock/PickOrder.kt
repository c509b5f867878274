/*
 * Holds one pick order decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * properties, with customer and reference nullable and createdAt kept as a raw string.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.zenmelor.core.common.IdName

/**
 * No property has a default, so decoding fails when any non-null field is absent.
 */
@Serializable
data class PickOrder(
    val id: Long,
    val number: String,
    val status: String,
    @SerialName("status_label") val statusLabel: String,
    val customer: String?,
    val reference: String?,
    val location: IdName,
    @SerialName("lines_count") val linesCount: Int,
    val units: Int,
    @SerialName("units_picked") val unitsPicked: Int,
    @SerialName("created_at") val createdAt: String,
)
