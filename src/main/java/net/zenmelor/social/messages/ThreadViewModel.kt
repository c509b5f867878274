package net.zenmelor.social.messages

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.zenmelor.core.common.Page
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException
import net.zenmelor.core.social.Message
import net.zenmelor.core.social.User
import net.zenmelor.social.AppContainer
import net.zenmelor.social.ThreadRoute
import net.zenmelor.social.ui.SnackMessages

/**
 *  Conversation view. State is a prepend cursor:
 *
 *  - First load pulls page 1 (its meta tells us `last_page`) then page `last_page` (the newest),
 *    and sorts by id.
 *  - [ThreadViewModel.loadEarlier] fetches page `oldestPage - 1` and prepends it, walking down
 *    until page 1 has been shown.
 *  - Per-walk state lives on the StateFlow (loading / refreshing / loadingEarlier / error / earlierError / sending).
 */
class ThreadViewModel(
    private val c: AppContainer,
    saved: SavedStateHandle,
) : ViewModel() {

    private val route: ThreadRoute = saved.toRoute()
    val id: Long = route.id
    val title: String = route.title
    val group: Boolean = route.group

    val me: StateFlow<User?> = c.session.me
    /** Whether the user may write in this thread. */
    val canWrite: StateFlow<Boolean> = c.session.canWrite

    val snacks: SnackMessages = SnackMessages()
    private var firstPage: Page<Message>? = null

    private val _state = MutableStateFlow(ThreadState())
    val state: StateFlow<ThreadState> = _state.asStateFlow()

    private var job: Job? = null

    init {
        load()
    }

    /**
     * First load and refetch. Pulls page 1 (to learn `last_page` from its meta), then page
     * `last_page` (the newest), and renders it ordered by id. On a `refresh=true` pass the
     * previous list keeps showing. One round trip if `last_page == 1`.
     */
    fun load(refresh: Boolean = false) {
        // Only one load runs at a time; the newest call wins.
        job?.cancel()
        _state.update {
            when {
                // A refresh before anything has loaded falls through to the normal loading path,
                // because there is no list to keep on screen.
                refresh && it.loaded -> it.copy(refreshing = true)
                else -> it.copy(loading = true, error = null)
            }
        }
        job = viewModelScope.launch {
            try {
                // Fetch the current user if the session doesn't have one yet.
                if (c.session.me.value == null) c.session.setMe(c.api.me())
                val pg1 = c.api.messages(id, page = 1, per = 30)
                firstPage = pg1
                // A zero or negative lastPage (for example, an empty thread) is treated as 1, so
                // the cursor never points below page 1 and hasEarlier stays false.
                val last = pg1.meta.lastPage.coerceAtLeast(1)
                // With lastPage 5, page 5 is rendered and oldestPage becomes 5, so loadEarlier
                // walks 4, 3, 2 and then reuses the cached page 1.
                val rendered = if (last > 1) c.api.messages(id, page = last, per = 30) else pg1
                // The whole state is replaced rather than copied, which drops the pages prepended
                // by loadEarlier and any earlierError, and resets the cursor to the newest page.
                _state.value = ThreadState(
                    loading = false,
                    loaded = true,
                    messages = (rendered.data).distinctBy { it.id }.sortedBy { it.id },
                    oldestPage = last,
                    refreshing = false,
                )
            } catch (e: ApiException) {
                // A failure after any successful load keeps the list and reports through a snack;
                // only a load that never succeeded shows the full error state.
                if (_state.value.loaded) {
                    // Refresh failed — keep what's already on screen and surface a snack instead.
                    _state.update { it.copy(refreshing = false) }
                    snacks.send(e.error.userMessage)
                } else {
                    _state.update { it.copy(loading = false, error = e.error) }
                }
            }
        }
    }

    /**
     * Fetch the next older page ([ThreadState.oldestPage] - 1) and prepend, then move the cursor
     * down. No-op when there is nothing further up or a load is already in flight.
     */
    fun loadEarlier() {
        val s = _state.value
        // Reusing the single job slot means an in-flight first load or refresh blocks this, and a
        // later load() cancels an earlier-page fetch.
        if (!s.hasEarlier || s.loadingEarlier || job?.isActive == true) return
        // The cursor moves down only after the fetch succeeds, so a failed page can be retried
        // with the same number.
        val nextPage = s.oldestPage - 1
        _state.update { it.copy(loadingEarlier = true, earlierError = null) }
        job = viewModelScope.launch {
            try {
                // Page 1 was already fetched during load() to read its meta, so the cached copy
                // saves a round trip; the network is used only if no cached page exists.
                val pg: Page<Message> =
                    if (nextPage == 1) firstPage ?: c.api.messages(id, 1, 30)
                    else c.api.messages(id, nextPage, 30)
                _state.update {
                    it.copy(
                        messages = (pg.data + it.messages).distinctBy { m -> m.id }.sortedBy { m -> m.id },
                        oldestPage = nextPage,
                        loadingEarlier = false,
                    )
                }
            } catch (e: ApiException) {
                _state.update { it.copy(loadingEarlier = false, earlierError = e.error) }
            }
        }
    }

    /** Send a text message, append it once the server confirms it, then call [onSent]. */
    fun send(body: String, onSent: () -> Unit) {
        val text = body.trim()
        // A blank message after trimming is ignored, and a second tap while a send is pending is
        // dropped.
        if (text.isEmpty() || _state.value.sending) return
        _state.update { it.copy(sending = true) }
        viewModelScope.launch {
            try {
                val sent = c.api.sendMessage(id, text)
                // The sender is the local session user, because the send response carries only the
                // id, body and creation time.
                val echo = Message(
                    id = sent.id,
                    body = sent.body,
                    type = "text",
                    sender = c.session.me.value,
                    media = emptyList(),
                    time = sent.createdAt,
                )
                _state.update {
                    // The echo is appended without re-sorting and deduplicated by id, so a later
                    // refresh returning the same message does not show it twice.
                    it.copy(messages = (it.messages + echo).distinctBy { m -> m.id }, sending = false)
                }
                // This runs only after the state has been updated, so the caller sees the message
                // in the list.
                onSent()
            } catch (e: ApiException) {
                // Re-enable sending and report the error.
                _state.update { it.copy(sending = false) }
                snacks.send(c.describeWriteError(e.error))
            }
        }
    }
}
