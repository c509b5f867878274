package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** One page of a list endpoint: the items and where they stand among all pages. */
@Serializable
data class Page<T>(
    val data: List<T>,
    val meta: PageMeta,
)
