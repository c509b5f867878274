/*
 * Shows the signed-in user's feed as two tabs, Following and Discover, backed by a FeedViewModel
 * that is built from the app container and a saved state handle. The view model's tab, write
 * permission and published-post count are collected as state, and its snack messages go to the
 * Scaffold's snackbar host. Each tab has its own pager from vm.pagerFor and its own scroll state.
 * The active pager's state drives PagedList, whose PostCard rows send navigation to the caller's
 * callbacks and reactions back to the view model.
 */
package net.zenmelor.social.feed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.zenmelor.social.R
import net.zenmelor.social.SocialApp
import net.zenmelor.social.ui.CollectSnacks
import net.zenmelor.social.ui.PagedList
import net.zenmelor.social.ui.PostCard

/**
 * These keys are passed to vm.selectTab and compared against vm.tab. Any tab value other than
 * DISCOVER counts as Following: tab index 0, the Following tab selected, and the Following scroll
 * state.
 */
private const val FOLLOWING = "following"
private const val DISCOVER = "discover"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedScreen(
    onOpenPost: (Long) -> Unit,
    onOpenProfile: (String) -> Unit,
    onCompose: () -> Unit,
) {
    // The cast throws if the application object is not a SocialApp, so this screen can only run
    // inside that app.
    val app = LocalContext.current.applicationContext as SocialApp
    // The factory is only used when the owner has no FeedViewModel yet. createSavedStateHandle
    // ties the view model's saved values to that owner's saved instance state.
    val vm: FeedViewModel = viewModel(
        factory = viewModelFactory { initializer { FeedViewModel(app.container, createSavedStateHandle()) } },
    )
    // Collection pauses while the lifecycle is below STARTED, so updates made in the background
    // show up on return.
    val tab by vm.tab.collectAsStateWithLifecycle()
    val canWrite by vm.canWrite.collectAsStateWithLifecycle()
    val created by vm.created.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // The same host is given to the Scaffold below, so messages from vm.snacks are shown there.
    CollectSnacks(vm.snacks, snackbar)

    // Keep a stable LazyListState per tab so switching tabs preserves each position.
    val followingList = rememberLazyListState()
    val discoverList = rememberLazyListState()

    // After a post is published, bring the new post into view once. The count already handled is
    // saved, so coming back to the feed later keeps the user's position.
    var scrolledFor by rememberSaveable { mutableStateOf(0) }
    // Example: created goes from 0 to 1 after a publish; 1 > 0 and 1 != 0, so the list scrolls and
    // scrolledFor becomes 1. After recreation, scrolledFor is restored as 1 and the effect sees
    // created == 1, so it does not scroll. Only the Following list is scrolled, whichever tab is
    // showing.
    LaunchedEffect(created) {
        if (created > 0 && created != scrolledFor) followingList.animateScrollToItem(0)
        scrolledFor = created
    }

    // Lazily load the active tab on first show.
    LaunchedEffect(tab) { vm.pagerFor(tab).loadIfNeeded() }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Feed") }) },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            if (canWrite) {
                // The button is only composed while canWrite is true, so read-only users never see
                // a compose action.
                ExtendedFloatingActionButton(
                    onClick = onCompose,
                    text = { Text(stringResource(R.string.action_create_post)) },
                    icon = { Icon(Icons.Filled.Create, contentDescription = null) },
                    modifier = Modifier.testTag("compose_fab"),
                )
            }
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            PrimaryTabRow(
                selectedTabIndex = if (tab == DISCOVER) 1 else 0,
            ) {
                Tab(
                    selected = tab != DISCOVER,
                    onClick = { vm.selectTab(FOLLOWING) },
                    text = { Text("Following") },
                    modifier = Modifier.testTag("feed_following"),
                )
                Tab(
                    selected = tab == DISCOVER,
                    onClick = { vm.selectTab(DISCOVER) },
                    text = { Text("Discover") },
                    modifier = Modifier.testTag("feed_discover"),
                )
            }

            // The pager is looked up again on every recomposition, so switching tabs switches
            // which pager's state is collected and rendered.
            val pager = vm.pagerFor(tab)
            val state by pager.state.collectAsStateWithLifecycle()

            // Retry calls load while pull-to-refresh calls refresh. Keying rows by post id keeps
            // each row's identity when pages are added. The per-tab listState keeps each tab's
            // scroll position.
            PagedList(
                state = state,
                onRefresh = pager::refresh,
                onRetry = pager::load,
                onLoadMore = pager::loadMore,
                key = { post -> post.id },
                emptyTitle = if (tab == DISCOVER) "Nothing to discover yet" else "Your feed is quiet",
                emptyBody = if (tab == DISCOVER) "Check back soon."
                else "Follow people from Discover or Search to see their posts here.",
                modifier = Modifier.fillMaxSize().testTag("feed_list"),
                listState = if (tab == DISCOVER) discoverList else followingList,
            ) { post ->
                PostCard(
                    post = post,
                    canWrite = canWrite,
                    onClick = { onOpenPost(post.id) },
                    onAuthorClick = { onOpenProfile(post.author.handle) },
                    onReact = { vm.react(post, it) },
                )
            }
        }
    }
}
