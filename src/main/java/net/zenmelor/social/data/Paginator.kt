package net.zenmelor.social.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.zenmelor.core.common.Page
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException

/**
 * A generic page paginator.
 *
 * Invariants it guarantees:
 *  - **Guarded load-more:** `loadMore()` is a no-op while a fetch is in flight or no further pages
 *    remain, so a scroll that re-triggers near the end can never double-fetch.
 *  - **Dedupe on append:** new pages are filtered against the already-loaded key set, so an item
 *    that shifts pages between fetches never renders twice.
 *  - **Stale-fetch guard:** every fetch runs in its own job; starting a new load or refresh
 *    cancels the previous one.
 */
class Paginator<T>(
    private val scope: CoroutineScope,
    private val keyOf: (T) -> Any,
    private val onError: (ApiError) -> Unit = {},
    private val fetch: suspend (page: Int) -> Page<T>,
) {
    private val _state = MutableStateFlow(PagedState<T>())
    val state: StateFlow<PagedState<T>> = _state.asStateFlow()

    private var job: Job? = null

    // Auto-loads only once. A recorded error blocks this, so a retry needs an explicit load() or
    // refresh().
    fun loadIfNeeded() {
        val s = _state.value
        if (!s.loaded && !s.loading && s.error == null) load()
    }

    fun load() = start(refresh = false)

    fun refresh() = start(refresh = true)

    private fun start(refresh: Boolean) {
        // Cancel the running fetch so a stale page-1 or next-page result cannot land after this
        // one.
        job?.cancel()
        _state.update {
            // First load shows the full loading state; a pull-to-refresh keeps existing items.
            if (refresh && it.loaded) it.copy(refreshing = true, loadingMore = false, moreError = null)
            else it.copy(loading = true, error = null)
        }
        job = scope.launch {
            try {
                val p = fetch(1)
                // Keeps the first item for each key, so a page that repeats an item shows it once.
                val unique = p.data.distinctBy(keyOf)
                // Replaces the whole state, so loading, refreshing, error and moreError return
                // to the PagedState defaults. The page numbers come from the server meta.
                _state.value = PagedState(
                    items = unique,
                    page = p.meta.page,
                    lastPage = p.meta.lastPage,
                    loaded = true,
                )
            } catch (e: ApiException) {
                // Read before the update. A failed first load is shown through state.error instead
                // of the callback.
                val wasLoaded = _state.value.loaded
                _state.update {
                    if (it.loaded) it.copy(loading = false, refreshing = false) // keep items; don't blank the feed
                    else it.copy(loading = false, error = e.error)
                }
                // Fetches after the initial load are reported through the callback.
                if (wasLoaded) onError(e.error)
            }
        }
    }

    fun loadMore() {
        val s = _state.value
        // Runs no page fetch while any first load, refresh or next-page fetch is shown as running,
        // or when no pages remain.
        if (!s.hasMore || s.loadingMore || s.loading || s.refreshing) return
        // If a fetch is already queued/running, skip.
        if (job?.isActive == true) return
        _state.update { it.copy(loadingMore = true, moreError = null) }
        job = scope.launch {
            try {
                // Uses the page from the snapshot taken before launch, not from the state at
                // completion.
                val p = fetch(s.page + 1)
                _state.update { cur ->
                    // Already-loaded keys: filter re-delivered items but keep genuinely new ones.
                    val seen = cur.items.map { keyOf(it) }.toHashSet()
                    cur.copy(
                        items = cur.items + p.data.filter { keyOf(it) !in seen },
                        page = p.meta.page,
                        lastPage = p.meta.lastPage,
                        loadingMore = false,
                    )
                }
            } catch (e: ApiException) {
                // Leave the items; just stop the spinner and record the error.
                _state.update { it.copy(loadingMore = false, moreError = e.error) }
            }
        }
    }

    /** Apply a local edit to the items without a refetch. */
    fun updateItems(transform: (List<T>) -> List<T>) =
        _state.update { it.copy(items = transform(it.items)) }
}
