/*
 * A thin wrapper over Material 3's PullToRefreshBox, giving screens one shared pull-to-refresh
 * call.
 */
package net.zenmelor.core.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Pull to refresh around [content]; [refreshing] shows the indicator. */
@Composable
fun RefreshableBox(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // The indicator follows refreshing alone. A pull only calls onRefresh, so the caller's state
    // must turn refreshing on and off.
    PullToRefreshBox(isRefreshing = refreshing, onRefresh = onRefresh, modifier = modifier, content = content)
}
