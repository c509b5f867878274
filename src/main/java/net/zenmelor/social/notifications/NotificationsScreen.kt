/*
 * Shows the notifications tab as a paged list of rows, each with the actor's avatar, the
 * notification text and a relative time, and passes the actor's handle to onOpenProfile when a row
 * is tapped. The list state comes from the view model's pager and is collected with the lifecycle.
 * Refresh, retry and load-more from the list call back into that same pager, and the view model's
 * snacks feed a snackbar host owned by the scaffold.
 */
package net.zenmelor.social.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.zenmelor.core.ui.InitialsAvatar
import net.zenmelor.social.ui.CollectSnacks
import net.zenmelor.social.ui.PagedList
import net.zenmelor.social.ui.TimeText
import net.zenmelor.social.ui.socialViewModel

/** The alerts tab: notifications, newest first; a tap opens the actor's profile. */
@Composable
fun NotificationsScreen(onOpenProfile: (String) -> Unit) {
    // The factory lambda passes both of its arguments straight into NotificationsViewModel.
    val vm = socialViewModel { c, saved -> NotificationsViewModel(c, saved) }
    // Collection pauses while the screen is below STARTED, so pager updates are not drawn in the
    // background.
    val state by vm.pager.state.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions, so a queued message is not dropped when the
    // list redraws.
    val snackbar = remember { SnackbarHostState() }
    // The host given to CollectSnacks is the same one the Scaffold below displays.
    CollectSnacks(vm.snacks, snackbar)

    // The scaffold's content padding is applied to the list modifier so the first rows do not sit
    // under the top bar.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Alerts") }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        PagedList(
            state = state,
            onRefresh = vm.pager::refresh,
            onRetry = vm.pager::load,
            onLoadMore = vm.pager::loadMore,
            key = { it.id },
            emptyTitle = "No alerts yet",
            modifier = Modifier.fillMaxSize().padding(padding).testTag("notifications_list"),
        ) { n ->
            Row(
                Modifier.fillMaxWidth().clickable { onOpenProfile(n.actor.handle) }.padding(16.dp)
                    .testTag("notification_${n.id}"),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The avatar comes first, so the weighted column after it gets only the width that
                // is left.
                InitialsAvatar(n.actor.name, n.actor.avatar)
                // weight(1f) gives the text column the rest of the row after the avatar and the
                // 12dp gap.
                Column(Modifier.weight(1f)) {
                    Text(n.text, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        TimeText.relative(n.createdAt),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The divider is emitted inside each item's content, so every row ends with one,
            // including the last.
            HorizontalDivider()
        }
    }
}
