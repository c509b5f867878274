package net.zenmelor.core.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Paging position of a [Page]; pages count from 1. */
@Serializable
data class PageMeta(
    val page: Int,
    @SerialName("last_page") val lastPage: Int,
)
