/*
 * Renders one post's detail page: the post, its paged comments, a reply box and a delete flow for
 * the viewer's own post. PostDetailScreen builds PostDetailViewModel from the app container and a
 * SavedStateHandle, collects its state, canWrite and me flows, and derives every branch it shows
 * from them. User actions go back as calls on the view model (load, react, sendComment,
 * loadMoreComments, delete), and results come back through state and through the snacks flow shown
 * in the snackbar. The draft text and the delete-confirm flag are kept in rememberSaveable, apart
 * from the view model. CommentRow and CommentBox hold no state of their own and are fed by the
 * screen.
 */
package net.zenmelor.social.post

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.social.Comment
import net.zenmelor.core.ui.EmptyState
import net.zenmelor.core.ui.ErrorState
import net.zenmelor.core.ui.InitialsAvatar
import net.zenmelor.core.ui.LoadingState
import net.zenmelor.core.ui.RefreshableBox
import net.zenmelor.social.SocialApp
import net.zenmelor.social.ui.CollectSnacks
import net.zenmelor.social.ui.LoadMoreFooter
import net.zenmelor.social.ui.NameLine
import net.zenmelor.social.ui.PostBody
import net.zenmelor.social.ui.TimeText
import net.zenmelor.social.ui.tagsAsIds

/**
 * The post itself, a divider, and the comment list with a load-more footer
 * while further comment pages exist.
 *
 * The reply box is enabled only when the token can write. Deleting the post
 * (confirm dialog, then leave) is offered only to the post's author on a
 * writer token; confirming closes the dialog and starts the delete.
 *
 * @param onOpenProfile navigate to another author's profile by handle.
 */
@Composable
fun PostDetailScreen(onBack: () -> Unit, onOpenProfile: (handle: String) -> Unit) {
    // The cast throws ClassCastException if the application object is not a SocialApp, so this
    // screen relies on that application class.
    val container = (LocalContext.current.applicationContext as SocialApp).container
    val vm: PostDetailViewModel = viewModel(
        factory = viewModelFactory {
            // createSavedStateHandle only works inside an initializer, where the creation extras
            // are available. The factory runs only when no view model exists yet for this owner,
            // so recompositions reuse the same instance.
            initializer { PostDetailViewModel(container, createSavedStateHandle()) }
        },
    )
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest value.
    val state by vm.state.collectAsStateWithLifecycle()
    val canWrite by vm.canWrite.collectAsStateWithLifecycle()
    val me by vm.me.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    CollectSnacks(vm.snacks, snackbar)
    // rememberSaveable keeps the open dialog and the typed draft across configuration changes such
    // as rotation.
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    var draft by rememberSaveable { mutableStateOf("") }

    // Once the post is deleted, leave the screen.
    LaunchedEffect(state.deleted) { if (state.deleted) onBack() }

    val post = state.post
    // Both the post and the viewer must be loaded. For example, a null post or a null me gives
    // false and hides the delete action. The safe call on me is needed because a delegated
    // property cannot be smart-cast after the null check.
    val mine = post != null && me != null && post.author.id == me?.id
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Post") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (mine && canWrite) {
                        // The icon only raises the confirm flag. The delete call itself sits
                        // behind the dialog below.
                        IconButton(
                            onClick = { confirmDelete = true },
                            modifier = Modifier.testTag("delete_post"),
                        ) {
                            Icon(Icons.Filled.DeleteOutline, contentDescription = "Delete post")
                        }
                    }
                },
            )
        },
        bottomBar = {
            if (post != null) {
                // The box appears only once a post is loaded. The lambda passes the current draft
                // and a callback that clears it, so the field empties only when the view model
                // invokes that callback.
                CommentBox(
                    draft = draft,
                    onDraft = { draft = it },
                    enabled = canWrite,
                    sending = state.sending,
                    onSend = { vm.sendComment(draft) { draft = "" } },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        val body = Modifier.fillMaxSize().padding(pad)
        // Branch order matters: the error view is chosen only while no post is loaded. If a
        // refresh fails after the post is shown, post is non-null, so the list stays on screen and
        // the error does not replace it.
        when {
            post == null && state.error != null -> {
                // Not found: a refresh cannot help; say so and offer the way back.
                val error = state.error!!
                // A NotFound error offers no retry, since reloading the same post would fail the
                // same way.
                if (error is ApiError.NotFound) {
                    EmptyState("This post is gone. It may have been reset.", modifier = body) {
                        Button(onClick = onBack) { Text("Back to feed") }
                    }
                } else {
                    // Retry calls load with its default refresh value, unlike pull-to-refresh
                    // below, which passes refresh = true.
                    ErrorState(error.userMessage, onRetry = { vm.load() }, modifier = body)
                }
            }
            // No post and no error means the first load is still in flight.
            post == null -> LoadingState(modifier = body)
            else -> RefreshableBox(
                refreshing = state.refreshing,
                onRefresh = { vm.load(refresh = true) },
                modifier = body,
            ) {
                LazyColumn(Modifier.fillMaxSize().testTag("post_detail_list")) {
                    // The post, divider and header share one item, so they scroll as a block keyed
                    // "post".
                    item("post") {
                        PostBody(
                            post = post,
                            canWrite = canWrite,
                            onOpenAuthor = { onOpenProfile(post.author.handle) },
                            onReact = vm::react,
                            modifier = Modifier.padding(16.dp).testTag("post_${post.id}"),
                        )
                        HorizontalDivider()
                        Text(
                            "Comments",
                            Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    // The placeholder shows for an empty list even while a next page exists. In
                    // that case the load-more footer still follows it.
                    if (state.comments.isEmpty()) {
                        item("no_comments") {
                            Text(
                                "No comments yet.",
                                Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp)
                                    .testTag("no_comments"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // The "c" prefix keeps comment keys distinct from the fixed keys "post",
                    // "no_comments" and "more_comments". LazyColumn requires every key in the list
                    // to be unique.
                    items(state.comments, key = { "c${it.id}" }) { c ->
                        CommentRow(c, onAuthor = { onOpenProfile(c.author.handle) })
                        HorizontalDivider(Modifier.padding(start = 16.dp))
                    }
                    if (state.nextCommentsPage != null) {
                        item("more_comments") {
                            // trigger bundles the next page, the comment count and the refreshing
                            // flag. A change in any of them gives the footer a new value. For
                            // example, page 2 with 20 comments becomes page 3 with 40 after a
                            // load.
                            LoadMoreFooter(
                                trigger = listOf(
                                    state.nextCommentsPage,
                                    state.comments.size,
                                    state.refreshing,
                                ),
                                error = state.commentsError,
                                onLoadMore = { vm.loadMoreComments() },
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog is drawn outside the Scaffold content, so it overlays the whole screen, whichever
    // branch is showing.
    if (confirmDelete) {
        // Tapping outside or pressing back only clears the flag; nothing is deleted.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            modifier = Modifier.tagsAsIds(),
            title = { Text("Delete post?") },
            text = { Text("Delete this post and its comments?") },
            // Confirm closes the dialog and starts the delete; success flips
            // deleted and the effect above leaves.
            confirmButton = {
                TextButton(
                    onClick = { confirmDelete = false; vm.delete() },
                    modifier = Modifier.testTag("confirm_delete"),
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text("Cancel") }
            },
        )
    }
}

/** One comment: avatar, name + relative time, body. */
@Composable
internal fun CommentRow(comment: Comment, onAuthor: () -> Unit) {
    // Top alignment keeps the avatar level with the name line when the body wraps over several
    // lines.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .testTag("comment_${comment.id}"),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The avatar and the name line both open the author's profile, through the same onAuthor
        // lambda.
        InitialsAvatar(comment.author.name, comment.author.avatar, Modifier.clickable(onClick = onAuthor), 32.dp)
        // weight(1f) gives the column the width left after the avatar and spacing, so long bodies
        // wrap instead of pushing past the edge.
        Column(Modifier.weight(1f)) {
            NameLine(
                comment.author.name,
                comment.author.handle,
                comment.author.verified,
                Modifier.clickable(onClick = onAuthor),
                trailing = TimeText.relative(comment.createdAt),
            )
            // The body is shown as plain text, with no truncation or line limit.
            Text(comment.body, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The reply box: disabled wholesale on read-only tokens. */
@Composable
private fun CommentBox(
    draft: String,
    onDraft: (String) -> Unit,
    enabled: Boolean,
    sending: Boolean,
    onSend: () -> Unit,
) {
    // Tonal elevation tints the bar so it stands apart from the list scrolling beneath it.
    Surface(tonalElevation = 3.dp) {
        // navigationBarsPadding and imePadding lift the row above the system navigation bar and
        // the on-screen keyboard. They come before the inner padding, so that spacing is added on
        // top of the insets.
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With maxLines = 4 the field grows up to four lines, then scrolls within itself.
            OutlinedTextField(
                value = draft,
                onValueChange = onDraft,
                modifier = Modifier.weight(1f).testTag("comment_field"),
                enabled = enabled,
                placeholder = { Text(if (enabled) "Write a comment" else "This token can only read") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                maxLines = 4,
            )
            // Sending needs all three conditions. For example, enabled with a draft of only spaces
            // stays disabled because the draft is blank, and a send in progress disables the
            // button so the same draft cannot be submitted twice.
            IconButton(
                onClick = onSend,
                enabled = enabled && draft.isNotBlank() && !sending,
                modifier = Modifier.testTag("send_comment"),
            ) {
                // While sending, a small spinner replaces the send icon inside the same button.
                if (sending) {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send comment")
                }
            }
        }
    }
}
