package net.zenmelor.social.feed

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.zenmelor.core.social.Post
import net.zenmelor.social.AppContainer
import net.zenmelor.social.data.Paginator
import net.zenmelor.social.data.PostChange
import net.zenmelor.social.data.applyChange
import net.zenmelor.social.ui.SnackMessages

/** Feed: Following & Discover as two independently-paged tabs (selected tab persisted in saved state).
 *  Reactions are delegated to the container's post actions. Both pagers follow the repository's
 *  reactive [PostChange] stream. */
class FeedViewModel(
    private val c: AppContainer,
    private val saved: SavedStateHandle,
) : ViewModel() {
    val snacks = SnackMessages()
    val canWrite: StateFlow<Boolean> = c.session.canWrite

    /** Currently selected tab, backed by saved state; defaults to "following". */
    val tab: StateFlow<String> = saved.getStateFlow(KEY_TAB, "following")

    val following: Paginator<Post> = pager("following")
    val discover: Paginator<Post> = pager("discover")

    /** Increments each time a new post is created. */
    private val _created = MutableStateFlow(0)
    val created: StateFlow<Int> = _created.asStateFlow()

    init {
        // Only the tab restored from saved state loads now; the other waits until it is selected.
        current().loadIfNeeded()
        // React to repository writes live: created -> head of Following, otherwise patch/remove in both tabs.
        viewModelScope.launch {
            c.posts.changes.collect { change ->
                if (change is PostChange.Created) {
                    // Only Following gets the new post at its head; Discover is left unchanged.
                    following.updateItems { listOf(change.post) + it.filter { p -> p.id != change.post.id } }
                    // Switch to Following so the new post at its head is what the user sees,
                    // whichever tab was open.
                    saved.set(KEY_TAB, "following")
                    // A counter rather than a flag, so every creation emits a distinct value even
                    // when two happen in a row.
                    _created.value += 1
                } else {
                    following.updateItems { it.applyChange(change) }
                    discover.updateItems { it.applyChange(change) }
                }
            }
        }
    }

    /**
     * Items are keyed by id; load failures surface as snack messages instead of being thrown.
     */
    private fun pager(tab: String): Paginator<Post> = Paginator(viewModelScope, { it.id }, { snacks.send(it.userMessage) }) { page ->
        c.api.feed(tab, page)
    }

    /**
     * Any unknown tab name falls back to Following.
     */
    fun pagerFor(tab: String): Paginator<Post> = when (tab) {
        "discover" -> discover
        else -> following
    }

    private fun current(): Paginator<Post> = pagerFor(tab.value)

    fun selectTab(tab: String) {
        // Persist before loading so the choice survives process death even if the load is still
        // pending.
        saved.set(KEY_TAB, tab)
        pagerFor(tab).loadIfNeeded()
    }

    fun react(post: Post, type: String) = c.postActions.react(viewModelScope, post, type, snacks::send)

    private companion object {
        const val KEY_TAB = "tab"
    }
}
