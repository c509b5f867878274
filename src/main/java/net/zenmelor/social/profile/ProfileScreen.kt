/*
 * Renders a user's profile. The screen gets a ProfileViewModel built from the application
 * container and a saved state handle, then collects the view model's profile state, paged posts
 * and write permission. From these it shows a not-found message, an error, a loading state or a
 * paged post list. The list's single header item is ProfileHeader, which lays out identity,
 * optional details, counts and a follow button, using InfoLine and Count for repeated rows. A null
 * onBack hides the back arrow and, on the user's own profile, shows a sign-out action in its
 * place.
 */
package net.zenmelor.social.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.social.FollowState
import net.zenmelor.core.social.User
import net.zenmelor.core.ui.EmptyState
import net.zenmelor.core.ui.ErrorState
import net.zenmelor.core.ui.InitialsAvatar
import net.zenmelor.core.ui.LoadingState
import net.zenmelor.social.SocialApp
import net.zenmelor.social.ui.CollectSnacks
import net.zenmelor.social.ui.PagedList
import net.zenmelor.social.ui.PostCard
import net.zenmelor.social.ui.TimeText

@Composable
fun ProfileScreen(
    onBack: (() -> Unit)?,
    onOpenPost: (Long) -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    // The cast requires the application object to be a SocialApp; any other Application type makes
    // this throw ClassCastException.
    val container = (LocalContext.current.applicationContext as SocialApp).container
    // viewModel returns the existing instance for the current owner across recompositions, so the
    // initializer runs only when none exists yet; createSavedStateHandle hands the view model the
    // saved state of that owner.
    val vm: ProfileViewModel = viewModel(factory = viewModelFactory {
        initializer {
            ProfileViewModel(container, createSavedStateHandle())
        }
    })
    // The three flows are collected separately and only while the lifecycle is at least STARTED,
    // so profile, posts and permission changes each trigger recomposition independently.
    val state by vm.state.collectAsStateWithLifecycle()
    val posts by vm.posts.state.collectAsStateWithLifecycle()
    val canWrite by vm.canWrite.collectAsStateWithLifecycle()
    // remember keeps one SnackbarHostState across recompositions so messages forwarded by
    // CollectSnacks are not dropped when the screen redraws.
    val snackbar = remember { SnackbarHostState() }
    CollectSnacks(vm.snacks, snackbar)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(state.user?.let { "@${it.handle}" } ?: if (vm.isMe) "Profile" else "")
                },
                navigationIcon = {
                    if (onBack != null) {
                        // The back arrow is shown only when the caller supplied onBack.
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
                actions = {
                    if (vm.isMe && onBack == null) {
                        // Sign out appears only on the user's own profile when there is no back
                        // callback, so a pushed copy of the own profile does not offer it.
                        TextButton(onClick = vm::signOut, modifier = Modifier.testTag("sign_out")) {
                            Text("Sign out")
                        }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // Copying state.user into a local lets the else branch treat user as non-null, including
        // inside the header and author-click lambdas that run later.
        val user = state.user
        // Branch order matters: an error replaces the content only while no user is loaded, so a
        // failed refresh after a successful load keeps the profile on screen.
        when {
            // NotFound gets an empty state with an optional Go back button; every other error
            // shows its userMessage with a retry that reloads the profile.
            user == null && state.error != null -> when (state.error) {
                is ApiError.NotFound -> EmptyState(
                    "This profile is gone. It may have been reset.",
                    modifier = modifier,
                    action = if (onBack != null) {
                        { Button(onClick = onBack, content = { Text("Go back") }) }
                    } else null,
                )
                else -> ErrorState(
                    state.error!!.userMessage,
                    onRetry = { vm.load() },
                    modifier = modifier,
                )
            }
            // With no user and no error the profile is still loading. Otherwise the post list
            // renders, and its refresh indicator stays on while either the posts or the profile
            // are refreshing, because the two refreshing flags are ORed into a copy of the posts
            // state.
            user == null -> LoadingState(modifier)
            else -> PagedList(
                state = posts.copy(refreshing = posts.refreshing || state.refreshing),
                onRefresh = { vm.load(refresh = true) },
                onRetry = vm.posts::load,
                onLoadMore = vm.posts::loadMore,
                key = { it.id },
                emptyTitle = if (vm.isMe) "You haven't posted yet" else "No posts yet",
                modifier = modifier.testTag("profile_list"),
                errorText = { error ->
                    // A forbidden posts page means the profile is private.
                    if (error is ApiError.Forbidden) "This profile is private." else error.userMessage
                },
                header = {
                    item("header") {
                        // The header is one keyed list item, so it scrolls with the posts; tapping
                        // follow calls toggleFollow on the view model.
                        ProfileHeader(
                            user = user,
                            isMe = vm.isMe,
                            canWrite = canWrite,
                            followBusy = state.followBusy,
                            onFollow = vm::toggleFollow,
                        )
                    }
                },
            ) { post ->
                PostCard(
                    post = post,
                    canWrite = canWrite,
                    onClick = { onOpenPost(post.id) },
                    onAuthorClick = {
                        if (!post.author.handle.equals(user.handle, ignoreCase = true)) {
                            // Tapping an author opens their profile only when the handle differs
                            // from the profile already shown, ignoring case; on the profile of
                            // "Ana", a post by "ana" does nothing.
                            onOpenProfile(post.author.handle)
                        }
                    },
                    onReact = { vm.react(post, it) },
                )
            }
        }
    }
}

/**
 * Lays out avatar and names in a row, then optional bio, location, website and join date, then the
 * three counts and, for other users, a follow button whose style and label follow the current
 * follow state; a divider closes the header below the column.
 */
@Composable
private fun ProfileHeader(
    user: User,
    isMe: Boolean,
    canWrite: Boolean,
    followBusy: Boolean,
    onFollow: () -> Unit,
) {
    // The URI handler is read during composition because CompositionLocals cannot be read inside
    // the onClick lambda.
    val uriHandler = LocalUriHandler.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            InitialsAvatar(user.name, user.avatar, size = 72.dp)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        text = user.name,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The badge is drawn only for verified users, tinted with the primary color.
                    if (user.verified) {
                        Icon(
                            imageVector = Icons.Filled.Verified,
                            contentDescription = "Verified",
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
                Text(
                    text = "@${user.handle}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The label shows only when accountType equals "business" exactly; the comparison
                // is case-sensitive.
                if (user.accountType == "business") {
                    Text(
                        text = "Business",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
        // Null, empty and whitespace-only bios are all skipped.
        if (!user.bio.isNullOrBlank()) {
            Text(
                text = user.bio ?: "",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (!user.location.isNullOrBlank()) {
            // The non-null assertion is backed by the isNullOrBlank check just above.
            InfoLine(icon = Icons.Outlined.Place, text = user.location!!)
        }
        if (!user.website.isNullOrBlank()) {
            // Any exception from openUri, such as no app able to handle the link, is discarded by
            // runCatching instead of crashing the screen.
            val url = user.website!!
            TextButton(
                onClick = { runCatching { uriHandler.openUri(url) } },
                contentPadding = PaddingValues(0.dp),
            ) {
                Icon(Icons.Outlined.Link, contentDescription = null, modifier = Modifier.size(16.dp))
                Text(
                    text = url.removePrefix("https://").removePrefix("http://").trimEnd('/'),
                    modifier = Modifier.padding(start = 6.dp),
                )
            }
        }
        // The join line appears only when TimeText.joined returns a non-null string for joinedAt.
        TimeText.joined(user.joinedAt)?.let { InfoLine(icon = Icons.Outlined.CalendarMonth, text = it) }

        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            // Missing counts display as 0.
            Count(value = user.postsCount ?: 0, label = "Posts")
            Count(
                value = user.followersCount ?: 0,
                label = "Followers",
                modifier = Modifier.testTag("followers_count"),
            )
            Count(value = user.followingCount ?: 0, label = "Following")
        }

        // No follow button on the user's own profile, nor when the follow state is unknown.
        if (!isMe) {
            val followState = user.followState
            if (followState != null) {
                val label = when (followState) {
                    FollowState.Following -> "Following"
                    FollowState.Requested -> "Requested"
                    FollowState.None -> "Follow"
                }
                // One content lambda serves both button styles, showing a small spinner instead of
                // the label while a follow request is in flight.
                val content: @Composable () -> Unit = {
                    if (followBusy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text(label)
                    }
                }
                val buttonModifier = Modifier.fillMaxWidth().testTag("follow_button")
                // Following and Requested use an outlined button, None a filled one; both are
                // disabled without write permission or while busy, which blocks repeated taps
                // during a request.
                if (followState != FollowState.None) {
                    OutlinedButton(
                        onClick = onFollow,
                        modifier = buttonModifier,
                        enabled = canWrite && !followBusy,
                        content = { content() },
                    )
                } else {
                    Button(
                        onClick = onFollow,
                        modifier = buttonModifier,
                        enabled = canWrite && !followBusy,
                        content = { content() },
                    )
                }
            }
        }
    }
    // The divider is emitted after the column inside the same list item, so it separates the
    // header from the first post.
    HorizontalDivider()
}

/**
 * Draws a small muted icon beside muted body text; the icon is decorative, so it has no content
 * description.
 */
@Composable
private fun InfoLine(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Draws a bold number followed by its muted label, aligned on the bottom, for example "12 Posts";
 * the modifier lets callers attach a test tag to a single count.
 */
@Composable
private fun Count(value: Int, label: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        Text(
            text = value.toString(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
