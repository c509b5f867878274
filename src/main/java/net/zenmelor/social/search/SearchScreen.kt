/*
 * Runs a search screen in Jetpack Compose: a text field feeds a SearchViewModel, and the view
 * model's state picks one of four views: a prompt, a spinner, an error or a grouped results list.
 * Every keystroke goes to onTyped. The keyboard's search action, retry and tag taps call submit.
 * The field text is held locally with rememberSaveable, apart from the query kept in the view
 * model state. SearchResults lays out people, hashtags and posts as keyed LazyColumn sections, and
 * the row composables turn taps into profile opens or tag searches.
 */
package net.zenmelor.social.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.zenmelor.core.social.Hashtag
import net.zenmelor.core.social.Post
import net.zenmelor.core.social.SearchResponse
import net.zenmelor.core.social.User
import net.zenmelor.core.ui.EmptyState
import net.zenmelor.core.ui.ErrorState
import net.zenmelor.core.ui.InitialsAvatar
import net.zenmelor.core.ui.LoadingState
import net.zenmelor.core.ui.RefreshableBox
import net.zenmelor.social.SocialApp
import net.zenmelor.social.ui.CollectSnacks
import net.zenmelor.social.ui.NameLine
import net.zenmelor.social.ui.PostCard

/** Unified search: people first, then #hashtags, then matching posts. */
@Composable
fun SearchScreen(
    onOpenPost: (Long) -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    // The application object is cast to SocialApp to reach its container; the cast throws if the
    // app runs under another Application class.
    val container = (LocalContext.current.applicationContext as SocialApp).container
    // viewModel hands back the existing instance for this owner across recompositions. The
    // initializer runs only when no instance exists yet.
    val vm: SearchViewModel = viewModel(
        factory = viewModelFactory {
            // The view model gets the shared container plus a SavedStateHandle built from the
            // creation extras.
            initializer { SearchViewModel(container, createSavedStateHandle()) }
        },
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause while the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    val canWrite by vm.canWrite.collectAsStateWithLifecycle()
    // The field text is separate from state.query, so the two can differ between a keystroke and
    // the view model's next state. rememberSaveable keeps the text across configuration changes.
    var text by rememberSaveable { mutableStateOf("") }
    val focus = LocalFocusManager.current
    val snackbar = remember { SnackbarHostState() }
    // Messages from vm.snacks are routed into the host passed to the Scaffold below.
    CollectSnacks(vm.snacks, snackbar)

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.Top,
        ) {
            OutlinedTextField(
                value = text,
                onValueChange = {
                    text = it
                    vm.onTyped(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .testTag("search_field"),
                placeholder = { Text("Search people, words or #tags") },
                leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                trailingIcon = {
                    if (text.isNotEmpty()) {
                        // Clearing resets both the local text and the view model, because the two
                        // hold the query separately.
                        IconButton(onClick = { text = ""; vm.onTyped("") }) {
                            Icon(Icons.Outlined.Close, contentDescription = "Clear")
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    focus.clearFocus()
                    vm.submit(text)
                }),
                singleLine = true,
            )

            // One modifier is shared by every body variant so each fills the space under the
            // field.
            val body = Modifier.fillMaxSize()
            val result = state.result
            val error = state.error
            // Branch order decides what wins. An empty query shows the prompt even if loading or
            // error is set. Loading beats an error, and an error beats an old result. For example,
            // query "cat" with loading true and a result from an earlier query shows the spinner,
            // not the stale list.
            when {
                state.query.isEmpty() -> EmptyState(
                    title = "Find people and posts",
                    subtitle = "Type a name, a word or a #tag.",
                    modifier = body,
                )
                state.loading -> LoadingState(body)
                // Retry resubmits the current field text, which may differ from state.query if the
                // user typed after the failure.
                error != null -> ErrorState(error.userMessage, { vm.submit(text) }, body)
                // Query set but no result yet: show a spinner.
                result == null -> LoadingState(body)
                else -> RefreshableBox(
                    refreshing = state.refreshing,
                    onRefresh = { vm.submit(text, refresh = true) },
                    modifier = body,
                ) {
                    // Reactions go straight to vm::react. A tapped tag rewrites the field text
                    // before submitting, so the field and the new query match.
                    SearchResults(
                        result = result,
                        query = state.query,
                        canWrite = canWrite,
                        onOpenPost = onOpenPost,
                        onOpenProfile = onOpenProfile,
                        onReact = vm::react,
                        onTag = {
                            // Put the tag into the field and search for it, with one leading '#'
                            // whether or not the tag arrived with it.
                            text = "#${it.removePrefix("#")}"
                            focus.clearFocus()
                            vm.submit(text)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Builds one LazyColumn from the response. Each of the three sections is emitted, header then
 * rows, only when its list is non-empty, in the fixed order people, hashtags, posts.
 */
@Composable
private fun SearchResults(
    result: SearchResponse,
    query: String,
    canWrite: Boolean,
    onOpenPost: (Long) -> Unit,
    onOpenProfile: (String) -> Unit,
    onReact: (Post, String) -> Unit,
    onTag: (String) -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize().testTag("search_results")) {
        // When all three lists are empty, a single "none" item is emitted. The builder then
        // returns early, so no section headers appear.
        if (result.people.isEmpty() && result.posts.isEmpty() && result.hashtags.isEmpty()) {
            item(key = "none") {
                EmptyState(
                    title = "No results for \"$query\"",
                    subtitle = "Try a different word.",
                    modifier = Modifier.padding(vertical = 24.dp),
                )
            }
            return@LazyColumn
        }

        if (result.people.isNotEmpty()) {
            item(key = "h_people") { SectionTitle("People") }
            // Keys get a per-section prefix, so user id 5 and post id 5 become "u5" and "p5"
            // rather than colliding. LazyColumn throws on duplicate keys.
            items(result.people, key = { "u${it.id}" }) { user ->
                PersonRow(user) { onOpenProfile(user.handle) }
            }
        }
        if (result.hashtags.isNotEmpty()) {
            item(key = "h_tags") { SectionTitle("Hashtags") }
            // The tag key uses the raw tag text, prefix and all, so "#kotlin" and "kotlin" give
            // different keys.
            items(result.hashtags, key = { "t${it.tag}" }) { tag ->
                TagRow(tag) { onTag(tag.tag) }
            }
        }
        if (result.posts.isNotEmpty()) {
            item(key = "h_posts") { SectionTitle("Posts") }
            // Each card gets canWrite. A reaction string from the card is passed on together with
            // its post.
            items(result.posts, key = { "p${it.id}" }) { post ->
                PostCard(
                    post = post,
                    canWrite = canWrite,
                    onClick = { onOpenPost(post.id) },
                    onAuthorClick = { onOpenProfile(post.author.handle) },
                    onReact = { onReact(post, it) },
                )
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // A section header in the primary colour, with less bottom padding so it sits close to its
    // rows.
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 4.dp),
    )
}

/**
 * Tapping the row opens the profile by handle. The test tag also uses the handle, so it is only
 * unique if handles are.
 */
@Composable
private fun PersonRow(user: User, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .testTag("person_${user.handle}"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // NameLine's weight(1f) takes the width left after the 40 dp avatar and the 12 dp spacing.
        InitialsAvatar(user.name, user.avatar, size = 40.dp)
        NameLine(
            name = user.name,
            handle = user.handle,
            verified = user.verified,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun TagRow(tag: Hashtag, onClick: () -> Unit) {
    // A leading '#' is stripped before the test tag and the label are built, so "#kotlin" and
    // "kotlin" both become "hashtag_kotlin" and show "#kotlin".
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .testTag("hashtag_${tag.tag.removePrefix("#")}"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so it has no content description.
        Icon(Icons.Outlined.Tag, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Text("#${tag.tag.removePrefix("#")}", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The singular is used only for exactly 1. A count of 0 reads "0 posts".
        Text(
            if (tag.posts == 1) "1 post" else "${tag.posts} posts",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
