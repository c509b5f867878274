/*
 * Holds one search screen's snapshot: query, load or refresh flags, and its error or result.
 */
package net.zenmelor.social.search

import net.zenmelor.core.net.ApiError
import net.zenmelor.core.social.SearchResponse

data class SearchState(
    val query: String = "",
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val error: ApiError? = null,
    val result: SearchResponse? = null,
)
