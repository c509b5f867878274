/*
 * Shows one conversation from ThreadViewModel: its state (messages, loaded, refreshing, sending,
 * error and earlier-page flags), the signed-in user and whether this token may write.
 * state.messages is treated as oldest first, with its last entry the newest. It is drawn reversed
 * in a reverseLayout LazyColumn, so item 0 is the newest and sits at the bottom. Until the first
 * load succeeds the body is a spinner or an error with retry. After that it is a pull-to-refresh
 * list with a "load earlier" item on top.
 */
package net.zenmelor.social.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.zenmelor.core.social.Message
import net.zenmelor.core.ui.ErrorState
import net.zenmelor.core.ui.LoadingState
import net.zenmelor.core.ui.RefreshableBox
import net.zenmelor.social.ui.CollectSnacks
import net.zenmelor.social.ui.TimeText
import net.zenmelor.social.ui.socialViewModel

/** One conversation: newest page first, earlier pages on request, and a message box. */
@Composable
fun ThreadScreen(onBack: () -> Unit) {
    // The factory passes both arguments straight to ThreadViewModel.
    val vm = socialViewModel { c, saved -> ThreadViewModel(c, saved) }
    val state by vm.state.collectAsStateWithLifecycle()
    // me may be null. Then no message counts as the user's own, and every bubble is drawn
    // left-aligned with a sender name.
    val me by vm.me.collectAsStateWithLifecycle()
    // canWrite drives both the text field and the send button.
    val canWrite by vm.canWrite.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    CollectSnacks(vm.snacks, snackbar)
    // rememberSaveable keeps an unsent draft across rotation and process recreation.
    var draft by rememberSaveable { mutableStateOf("") }
    // Item 0 of this state is the newest message, because the layout is reversed.
    val listState = rememberLazyListState()
    // A new newest message (first load, refresh or one just sent) brings the bottom into view.
    LaunchedEffect(state.messages.lastOrNull()?.id) { listState.scrollToItem(0) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // The title comes from the view model, so it can show before any message
                        // has loaded.
                        Text(vm.title)
                        // A "Group" line is added under the title only for group conversations.
                        if (vm.group) Text("Group", style = MaterialTheme.typography.labelSmall)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
        bottomBar = {
            Surface(tonalElevation = 3.dp) {
                // navigationBarsPadding and imePadding lift the bar above the system navigation
                // bar and the keyboard.
                Row(
                    Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // When the token cannot write, the field is disabled and its placeholder says
                    // why.
                    OutlinedTextField(
                        value = draft,
                        onValueChange = { draft = it },
                        modifier = Modifier.weight(1f).testTag("message_field"),
                        enabled = canWrite,
                        placeholder = { Text(if (canWrite) "Write a message" else "This token can only read") },
                        maxLines = 4,
                    )
                    // The draft is cleared only when the view model calls the lambda passed to
                    // send. Blank text, a send in progress or no write right disables the button,
                    // so "  " cannot be sent and a second tap cannot start a second send.
                    IconButton(
                        onClick = { vm.send(draft) { draft = "" } },
                        enabled = canWrite && draft.isNotBlank() && !state.sending,
                        modifier = Modifier.testTag("send_message"),
                    ) {
                        // A small spinner replaces the send icon while a send is running.
                        if (state.sending) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        else Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        val body = Modifier.fillMaxSize().padding(pad)
        // Copied to a local so the null check in the when smart-casts error for userMessage.
        val error = state.error
        when {
            // Checked before the loading case: otherwise a failed first load would spin forever.
            // Retry calls load() without refresh.
            !state.loaded && error != null -> ErrorState(error.userMessage, onRetry = { vm.load() }, modifier = body)
            !state.loaded -> LoadingState(body)
            else -> RefreshableBox(state.refreshing, onRefresh = { vm.load(refresh = true) }, modifier = body) {
                // Newest at the bottom: the list runs from the newest message up, "load earlier" on top.
                LazyColumn(Modifier.fillMaxSize().testTag("thread_list"), state = listState, reverseLayout = true) {
                    // asReversed gives a reversed view, not a copy. Keying by id keeps rows in
                    // place when earlier pages are added. A message with a null sender never
                    // counts as mine.
                    items(state.messages.asReversed(), key = { it.id }) { m -> MessageRow(m, mine = me != null && m.sender?.id == me?.id) }
                    // Shown while older pages remain, or after a failed earlier load so that load
                    // can be retried. In a reversed list this last item appears at the top.
                    if (state.hasEarlier || state.earlierError != null) {
                        // A fixed key keeps this item apart from the id keys used for messages.
                        item("earlier") {
                            Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                                when {
                                    // The spinner replaces the button while a load is running, so
                                    // a second tap cannot start a second load.
                                    state.loadingEarlier -> CircularProgressIndicator(Modifier.size(24.dp))
                                    else -> TextButton(onClick = vm::loadEarlier, modifier = Modifier.testTag("load_earlier")) {
                                        // The label changes after a failure, but both labels call
                                        // loadEarlier.
                                        Text(if (state.earlierError != null) "Couldn't load earlier messages. Retry" else "Load earlier messages")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One chat bubble: own messages sit at the end in primaryContainer colour, others at the start in
 * surfaceVariant under the sender's name, each with its time below the text.
 */
@Composable
private fun MessageRow(message: Message, mine: Boolean) {
    // CenterEnd and CenterStart follow the layout direction, so in right-to-left layouts own
    // messages move to the left.
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).testTag("message_${message.id}"),
        contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // Bubbles are capped at 300 dp wide, so long text wraps instead of spanning the screen.
        Column(
            Modifier.widthIn(max = 300.dp)
                .background(
                    if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(12.dp),
                )
                .padding(10.dp),
        ) {
            // Others' bubbles name the sender, and "Someone" appears when the sender is null.
            if (!mine) Text(message.sender?.name ?: "Someone", style = MaterialTheme.typography.labelMedium)
            Text(message.body, style = MaterialTheme.typography.bodyMedium)
            // The raw time string is shown through TimeText.messageTime.
            Text(
                TimeText.messageTime(message.time),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
