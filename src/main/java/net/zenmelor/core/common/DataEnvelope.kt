package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** The `{ "data": ... }` wrapper the servers put around single objects and plain lists. */
@Serializable
data class DataEnvelope<T>(
    val data: T,
)
