/*
 * Drives a profile screen: it loads one user, either the session user through me() or a visited
 * user by handle, and exposes the result as a StateFlow. The user's posts are paged by a Paginator
 * whose fetch reads the mutable handle, so load sets that handle before it asks for any posts. A
 * shared stream of post changes patches the loaded list. Follow toggling and reactions report
 * failures as snack messages.
 */
package net.zenmelor.social.profile

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import net.zenmelor.core.net.ApiException
import net.zenmelor.core.social.Post
import net.zenmelor.social.AppContainer
import net.zenmelor.social.data.Paginator
import net.zenmelor.social.data.PostChange
import net.zenmelor.social.data.applyChange
import net.zenmelor.social.ui.SnackMessages

/**
 * Own profile when the `handle` argument is missing or names the session user,
 * otherwise a visited user's.
 */
class ProfileViewModel(
    private val c: AppContainer,
    saved: SavedStateHandle,
) : ViewModel() {

    private val handleArg: String? = saved["handle"]
    val snacks = SnackMessages()
    val canWrite = c.session.canWrite
    /**
     * Fixed at construction: if the session user is not known yet and a handle argument is given,
     * the comparison is against null and the profile counts as a visited one.
     */
    val isMe = handleArg == null || handleArg.equals(c.session.me.value?.handle, ignoreCase = true)

    /**
     * Replaced in load by the handle the server returns; the paginator and toggleFollow read this
     * value.
     */
    private var handle: String? = handleArg ?: c.session.me.value?.handle

    private val _state = MutableStateFlow(ProfileState())
    val state = _state.asStateFlow()

    private var loadJob: Job? = null
    private var followJob: Job? = null

    val posts = Paginator(
        scope = viewModelScope,
        keyOf = { it.id },
        onError = { snacks.send(it.userMessage) },
    ) { page -> c.api.userPosts(handle.orEmpty(), page) }

    init {
        load()
        viewModelScope.launch {
            c.posts.changes.collect { change ->
                // New posts go to the top of my own profile; everything else
                // just patches the loaded items.
                if (change is PostChange.Created && isMe) {
                    posts.updateItems { listOf(change.post) + it }
                } else {
                    posts.updateItems { it.applyChange(change) }
                }
            }
        }
    }

    fun load(refresh: Boolean = false) {
        // Cancelling the earlier job means only the newest load writes state, so overlapping
        // refreshes cannot overwrite each other out of order.
        loadJob?.cancel()
        _state.update {
            // A refresh with a user already shown keeps the content and only flags refreshing;
            // otherwise a full loading state clears any earlier error.
            if (refresh && it.user != null) it.copy(refreshing = true)
            else it.copy(loading = true, error = null)
        }
        loadJob = viewModelScope.launch {
            try {
                val user = if (isMe) c.api.me().also(c.session::setMe) else c.api.user(handleArg.orEmpty())
                handle = user.handle
                _state.update { it.copy(loading = false, refreshing = false, error = null, user = user) }
                if (refresh) posts.refresh() else posts.loadIfNeeded()
            } catch (e: ApiException) {
                // With a user already on screen, a failure only becomes a snack; the error
                // replaces the screen only when nothing has loaded yet.
                if (_state.value.user != null) {
                    _state.update { it.copy(refreshing = false) }
                    snacks.send(e.error.userMessage)
                } else {
                    _state.update { it.copy(loading = false, refreshing = false, error = e.error) }
                }
            }
        }
    }

    fun toggleFollow() {
        val h = handle ?: return
        // Extra taps are ignored while a follow request is still running.
        if (followJob?.isActive == true) return
        _state.update { it.copy(followBusy = true) }
        followJob = viewModelScope.launch {
            try {
                val r = c.api.follow(h)
                // Follow state and follower count come from the server reply, so nothing changes
                // before it arrives; a missing user stays null.
                _state.update { st ->
                    st.copy(
                        user = st.user?.withFollowState(r.followState, r.followersCount),
                        followBusy = false,
                    )
                }
            } catch (e: ApiException) {
                _state.update { it.copy(followBusy = false) }
                snacks.send(c.describeWriteError(e.error))
            }
        }
    }

    fun react(post: Post, type: String) {
        c.postActions.react(viewModelScope, post, type) { snacks.send(it) }
    }

    fun signOut() = c.session.signOut()
}
