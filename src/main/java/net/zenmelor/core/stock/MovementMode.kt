/*
 * Serializable movement mode with a key, label, optional help text and an allowed flag.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.Serializable

@Serializable
data class MovementMode(
    val key: String,
    val label: String,
    val help: String?,
    val allowed: Boolean,
)
