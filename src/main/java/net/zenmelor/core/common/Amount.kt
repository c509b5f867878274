package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** Money as whole cents plus the server's formatted text for it. */
@Serializable
data class Amount(
    val cents: Long,
    val formatted: String,
)
