/*
 * Lists the conversations from ConversationsViewModel's pager and hands a tapped Conversation to
 * onOpenConversation. The pager's state feeds PagedList, which wires refresh, retry and load-more
 * back to the pager. Messages from vm.snacks appear in the snackbar. onShown runs on every resume,
 * so coming back from a thread gives the view model a chance to update the list.
 */
package net.zenmelor.social.messages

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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.zenmelor.core.social.Conversation
import net.zenmelor.core.ui.InitialsAvatar
import net.zenmelor.social.ui.CollectSnacks
import net.zenmelor.social.ui.PagedList
import net.zenmelor.social.ui.socialViewModel

/** The messages tab: conversations, refreshed each time the screen is shown again. */
@Composable
fun ConversationsScreen(onOpenConversation: (Conversation) -> Unit) {
    // The factory passes both arguments straight to ConversationsViewModel.
    val vm = socialViewModel { c, saved -> ConversationsViewModel(c, saved) }
    // Collection pauses while the lifecycle is below STARTED.
    val state by vm.pager.state.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions, so queued snackbars are kept.
    val snackbar = remember { SnackbarHostState() }
    CollectSnacks(vm.snacks, snackbar)
    // Keyed on vm, this runs onShown at each ON_RESUME, the first one included. onPauseOrDispose
    // is required by the API and has nothing to undo here.
    LifecycleResumeEffect(vm) {
        vm.onShown()
        onPauseOrDispose { }
    }

    // The padding Scaffold passes on is applied to the list, so rows are not hidden under the top
    // bar.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Messages") }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        PagedList(
            state = state,
            onRefresh = vm.pager::refresh,
            onRetry = vm.pager::load,
            onLoadMore = vm.pager::loadMore,
            key = { it.id },
            emptyTitle = "No conversations yet",
            modifier = Modifier.fillMaxSize().padding(padding).testTag("conversations_list"),
        ) { convo ->
            Row(
                Modifier.fillMaxWidth().clickable { onOpenConversation(convo) }.padding(16.dp)
                    .testTag("conversation_${convo.id}"),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Conversations carry no avatar URL, so null is passed and the initials come from
                // the title: "Gym Crew" gives "GC".
                InitialsAvatar(convo.title, null)
                // weight(1f) gives the text the width left after the avatar, so long titles and
                // previews ellipsize on one line.
                Column(Modifier.weight(1f)) {
                    Text(convo.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // lastMessage defaults to null, so a conversation without it shows only its
                    // title.
                    convo.lastMessage?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // Emitted inside each item, so every row has a divider under it, the last one
            // included.
            HorizontalDivider()
        }
    }
}
