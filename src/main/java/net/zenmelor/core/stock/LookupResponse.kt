/*
 * Serializable pair of an Item and a ScanInfo, both of which must be present when decoding.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.Serializable

@Serializable
data class LookupResponse(
    val data: Item,
    val scan: ScanInfo,
)
