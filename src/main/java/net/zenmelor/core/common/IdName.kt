package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** A reference to another record by id, with its display name. */
@Serializable
data class IdName(
    val id: Long,
    val name: String,
)
