package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** Answer of an action that returns nothing but success. */
@Serializable
data class OkResponse(
    val ok: Boolean,
)
