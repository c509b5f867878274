/*
 * Shared Compose pieces for social screens: a one-line name and handle row, and a generic paged
 * list with an infinite-scroll footer. PagedList reads a PagedState and picks one of four views:
 * full-screen loading or error, an in-list status row below the header, an empty row, or the items
 * followed by LoadMoreFooter. The footer calls onLoadMore from a LaunchedEffect keyed on a trigger
 * value, so a fetch starts when the footer enters composition and again whenever the trigger
 * changes. These functions only render state and invoke the caller's callbacks; the caller owns
 * all state updates.
 */
package net.zenmelor.social.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.ui.EmptyState
import net.zenmelor.core.ui.ErrorState
import net.zenmelor.core.ui.LoadingState
import net.zenmelor.core.ui.RefreshableBox
import net.zenmelor.social.data.PagedState

/** "Display Name ✓ @handle · trailing" in grey, on one truncating line. */
@Composable
fun NameLine(
    name: String,
    handle: String,
    verified: Boolean,
    modifier: Modifier = Modifier,
    trailing: String? = null,
) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weighted children are measured after the icon and handle, so the name gets only the
        // width left over and is the first to ellipsize; fill = false keeps a short name from
        // stretching.
        Text(
            name,
            Modifier.weight(1f, fill = false),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (verified) {
            Icon(
                Icons.Filled.Verified,
                contentDescription = "Verified",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        // For handle "ann" and trailing "2h" this shows "@ann · 2h"; with a null trailing it shows
        // just "@ann".
        Text(
            "@$handle" + if (trailing != null) " · $trailing" else "",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The shared scaffold behind every paged social list: pull-to-refresh, a
 * LazyColumn that appends [header] first, per-row content, infinite scroll via
 * "load next page when the footer enters composition", and a retry affordance
 * in footer position when a page fails (onLoadMore is the retry).
 */
@Composable
fun <T : Any> PagedList(
    state: PagedState<T>,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    key: (T) -> Any,
    emptyTitle: String,
    modifier: Modifier = Modifier,
    emptyBody: String? = null,
    errorText: (ApiError) -> String = { it.userMessage },
    listState: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(vertical = 8.dp),
    header: (LazyListScope.() -> Unit)? = null,
    itemContent: @Composable LazyItemScope.(T) -> Unit,
) {
    // Full-screen load/error only until there is something (or a header) to
    // show; after that loaded content is never hidden.
    if (!state.loaded && header == null) {
        // Copied to a local so the null check smart-casts; the property itself belongs to another
        // class.
        val err = state.error
        if (err != null) ErrorState(errorText(err), onRetry, modifier) else LoadingState(modifier)
        return
    }
    RefreshableBox(state.refreshing, onRefresh, modifier) {
        LazyColumn(state = listState, contentPadding = contentPadding) {
            // Header items always come first, so any status or empty row appears below them.
            header?.invoke(this)
            // This branch is reached only when a header exists, because the header-less unloaded
            // case already returned above.
            if (!state.loaded) {
                item(key = "_status") {
                    val err = state.error
                    Box(
                        Modifier.fillMaxWidth().padding(vertical = 24.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        if (err != null) {
                            // Retry here uses onRetry for the first load, not onLoadMore.
                            ErrorState(errorText(err), onRetry)
                        } else {
                            CircularProgressIndicator(Modifier.align(Alignment.Center))
                        }
                    }
                }
            } else if (state.items.isEmpty()) {
                item(key = "_empty") {
                    EmptyState(emptyTitle, emptyBody, Modifier.padding(vertical = 24.dp))
                }
            } else {
                // LazyColumn throws on duplicate keys, so key must be unique across all loaded
                // items.
                items(state.items, key = key) { itemContent(it) }
                // The footer stays when a page failed even if hasMore is false, so the retry
                // button remains reachable.
                if (state.hasMore || state.moreError != null) {
                    item(key = "_more") {
                        // The list compares by value, so the effect restarts when page, item
                        // count, refreshing or loadingMore change. For example, if 20 items grow
                        // to 40 while the footer is still on screen, the next page is requested. A
                        // flip of loadingMore also restarts it, so onLoadMore can be called while
                        // a load is running.
                        LoadMoreFooter(
                            listOf(state.page, state.items.size, state.refreshing, state.loadingMore),
                            state.moreError,
                            onLoadMore,
                        )
                    }
                }
            }
        }
    }
}

/** Infinite-scroll footer: spinner + load-next trigger, or explicit retry on failure. */
@Composable
fun LoadMoreFooter(
    trigger: Any,
    error: ApiError?,
    onLoadMore: () -> Unit,
) {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        if (error != null) {
            // After a failure nothing loads automatically; only a tap calls onLoadMore.
            TextButton(onClick = onLoadMore) { Text("Couldn't load more. Tap to retry.") }
        } else {
            // The effect is cancelled when the footer leaves composition and rerun whenever
            // trigger differs from its previous value.
            LaunchedEffect(trigger) { onLoadMore() }
            CircularProgressIndicator(Modifier.size(28.dp))
        }
    }
}
