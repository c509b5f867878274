/*
 * Chooses between the welcome flow and the main app from the session's signed-in state, and runs
 * the main app as a bottom-bar tab layout over one navigation graph. SocialRoot collects the
 * session flow and swaps in MainNav when it becomes true. MainNav owns the NavController and reads
 * the current destination from the back stack. It uses that destination both to show or hide the
 * bar and to highlight a tab. Tab clicks go through goToTab so each tab keeps its own saved stack,
 * while screen callbacks push detail routes and pop them on back.
 */
package net.zenmelor.social

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import net.zenmelor.social.feed.ComposeScreen
import net.zenmelor.social.feed.FeedScreen
import net.zenmelor.social.messages.ConversationsScreen
import net.zenmelor.social.messages.ThreadScreen
import net.zenmelor.social.notifications.NotificationsScreen
import net.zenmelor.social.post.PostDetailScreen
import net.zenmelor.social.profile.ProfileScreen
import net.zenmelor.social.search.SearchScreen
import net.zenmelor.social.ui.appContainer
import net.zenmelor.social.welcome.WelcomeScreen

@Composable
fun SocialRoot() {
    val session = appContainer().session
    // Collection pauses while the lifecycle is below STARTED, so sign-in changes made in the
    // background appear on return.
    val signedIn by session.signedIn.collectAsStateWithLifecycle()

    // testTagsAsResourceId exposes testTag values as the accessibility
    // `resource-id` for everything below.
    Surface(modifier = Modifier.fillMaxSize().semantics { testTagsAsResourceId = true }) {
        // The NavController is remembered inside MainNav, so signing out drops it and a later
        // sign-in starts fresh at FeedRoute.
        if (signedIn) MainNav() else WelcomeScreen()
    }
}

@Composable
private fun MainNav() {
    val nav = rememberNavController()
    val backStack by nav.currentBackStackEntryAsState()
    // Destination is null before the graph is attached on first composition; the check below
    // treats that as top-level so the bar still shows.
    val current = backStack?.destination
    // Hide the bar on detail screens (post/profile/compose), shown on top-level tabs.
    val onTopLevel = current == null || tabs.any { t -> current.hierarchy.any { it.hasRoute(t.routeClass) } }

    Scaffold(
        bottomBar = {
            if (onTopLevel) {
                NavigationBar {
                    tabs.forEach { tab ->
                        val selected = current?.hierarchy?.any { it.hasRoute(tab.routeClass) } == true
                        NavigationBarItem(
                            selected = selected,
                            onClick = { goToTab(nav, tab.route) },
                            icon = { val icon = if (selected) tab.selectedIcon else tab.icon; Icon(icon, contentDescription = null) },
                            label = { Text(tab.label) },
                            modifier = Modifier.testTag(tab.tag),
                        )
                    }
                }
            }
        },
        // No content insets here; the NavHost applies and consumes the Scaffold padding.
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        NavHost(
            nav,
            startDestination = FeedRoute,
            modifier = Modifier.padding(padding).consumeWindowInsets(padding),
        ) {
            // Start destination of the graph, and the entry goToTab pops back to on every tab
            // switch.
            composable<FeedRoute> {
                FeedScreen(
                    onOpenPost = { nav.navigate(PostRoute(it)) },
                    onOpenProfile = { nav.navigate(ProfileRoute(it)) },
                    onCompose = { nav.navigate(ComposeRoute) },
                )
            }
            composable<SearchRoute> {
                SearchScreen(
                    onOpenPost = { nav.navigate(PostRoute(it)) },
                    onOpenProfile = { nav.navigate(ProfileRoute(it)) },
                )
            }
            composable<MessagesRoute> {
                // Only a type of exactly "group" opens the thread as a group; any other value
                // opens it as non-group.
                ConversationsScreen(onOpenConversation = { convo ->
                    nav.navigate(ThreadRoute(convo.id, convo.title, convo.type == "group"))
                })
            }
            composable<NotificationsRoute> {
                NotificationsScreen(onOpenProfile = { nav.navigate(ProfileRoute(it)) })
            }
            // The tab entry shows the same ProfileScreen as ProfileRoute, but without back, and
            // with the bar visible because MeRoute is a tab route.
            composable<MeRoute> {
                ProfileScreen(
                    // Tab root: no back action.
                    onBack = null,
                    onOpenPost = { nav.navigate(PostRoute(it)) },
                    onOpenProfile = { nav.navigate(ProfileRoute(it)) },
                )
            }
            // Done pops back to whichever screen pushed compose, which here is only the feed.
            composable<ComposeRoute> { ComposeScreen(onDone = { nav.popBackStack() }) }
            composable<PostRoute> {
                PostDetailScreen(onBack = { nav.popBackStack() }, onOpenProfile = { nav.navigate(ProfileRoute(it)) })
            }
            // Profiles can open further profiles, so several ProfileRoute entries may stack and
            // are popped one at a time.
            composable<ProfileRoute> {
                ProfileScreen(
                    onBack = { nav.popBackStack() },
                    onOpenPost = { nav.navigate(PostRoute(it)) },
                    onOpenProfile = { nav.navigate(ProfileRoute(it)) },
                )
            }
            composable<ThreadRoute> { ThreadScreen(onBack = { nav.popBackStack() }) }
        }
    }
}

/**
 * List order sets the bar order. Each routeClass must be the class of its route for hasRoute to
 * match, and tag feeds the testTag exposed as resource-id by SocialRoot.
 */
private val tabs = listOf(
    Tab(FeedRoute, FeedRoute::class, "Feed", "tab_feed", Icons.Outlined.Home, Icons.Filled.Home),
    Tab(SearchRoute, SearchRoute::class, "Search", "tab_search", Icons.Outlined.Search, Icons.Filled.Search),
    Tab(MessagesRoute, MessagesRoute::class, "Messages", "tab_messages", Icons.AutoMirrored.Outlined.Chat, Icons.AutoMirrored.Filled.Chat),
    Tab(NotificationsRoute, NotificationsRoute::class, "Alerts", "tab_notifications", Icons.Outlined.Notifications, Icons.Filled.Notifications),
    Tab(MeRoute, MeRoute::class, "Profile", "tab_profile", Icons.Outlined.Person, Icons.Filled.Person),
)

/**
 * With [Feed, Post] on the stack, tapping Search pops Post with its state saved and leaves [Feed,
 * Search]. Search's entries are saved the same way when another tab is chosen, and restored when
 * Search is tapped again.
 */
private fun goToTab(nav: NavHostController, route: Any) {
    nav.navigate(route) {
        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
        // Re-tapping the tab already on top reuses that entry rather than pushing a duplicate.
        launchSingleTop = true
        restoreState = true
    }
}
