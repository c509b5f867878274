/*
 * Immutable snapshot of a paged list, with separate busy flags and errors for the first load,
 * refreshing and loading more.
 */
package net.zenmelor.social.data

import net.zenmelor.core.net.ApiError

data class PagedState<T>(
    val items: List<T> = emptyList(),
    val page: Int = 0,
    val lastPage: Int = 1,
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val error: ApiError? = null,
    val moreError: ApiError? = null,
) {
    /**
     * False until loaded is set: with the defaults, page 0 and lastPage 1, it stays false, and it
     * turns true only once loaded is set.
     */
    val hasMore: Boolean get() = loaded && page < lastPage
}
