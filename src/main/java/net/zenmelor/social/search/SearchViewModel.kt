/*
 * Drives a search screen: typed text is searched after a 400 ms debounce, while submit searches at
 * once and can refresh in place. Each search cancels the previous job and replaces the state, so
 * only the latest query's response is applied. Post changes from the repository are patched into
 * the posts of the current result. The query is kept in the saved state handle so it survives
 * recreation.
 */
package net.zenmelor.social.search

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import net.zenmelor.core.net.ApiException
import net.zenmelor.core.social.Post
import net.zenmelor.social.AppContainer
import net.zenmelor.social.data.applyChange
import net.zenmelor.social.ui.SnackMessages

class SearchViewModel(private val c: AppContainer, private val saved: SavedStateHandle) : ViewModel() {
    /**
     * Starts from the saved query, so a restored screen searches it again once the debounce fires.
     */
    private val typed = MutableStateFlow(saved.get<String>("q") ?: "")
    private val _state = MutableStateFlow(SearchState())
    val state: StateFlow<SearchState> = _state.asStateFlow()
    val snacks = SnackMessages()
    val canWrite = c.session.canWrite
    private var job: Job? = null

    init {
        viewModelScope.launch {
            typed.debounce(400).collect { q -> search(q) }
        }
        viewModelScope.launch {
            c.posts.changes.collect { change ->
                _state.update { s -> s.copy(result = s.result?.let { it.copy(posts = it.posts.applyChange(change)) }) }
            }
        }
    }

    fun onTyped(q: String) {
        saved.set("q", q)
        typed.value = q
    }

    fun submit(q: String = typed.value, refresh: Boolean = false) {
        saved["q"] = q
        typed.value = q
        search(q, force = true, refresh = refresh)
    }

    private fun search(raw: String, force: Boolean = false, refresh: Boolean = false) {
        val q = raw.trim()
        val s = _state.value
        if (q.isEmpty()) {
            job?.cancel()
            _state.value = SearchState()
            return
        }
        // Skips a non-forced search whose query already has a result or is loading; for example,
        // typing "cat " after "cat" trims to the same query.
        if (!force && q == s.query && (s.result != null || s.loading)) return
        job?.cancel()
        _state.update {
            // A refresh of the shown query keeps its result and only sets refreshing; anything
            // else resets to a fresh loading state.
            if (refresh && it.result != null && it.query == q) it.copy(refreshing = true) else SearchState(query = q, loading = true)
        }
        job = viewModelScope.launch {
            try {
                val r = c.api.search(q)
                _state.value = SearchState(query = q, result = r)
            } catch (e: ApiException) {
                // When a result for this query is still shown, as during a refresh, the failure
                // goes to a snackbar and the result stays.
                if (_state.value.result != null && _state.value.query == q) {
                    _state.update { it.copy(refreshing = false) }
                    snacks.send(e.error.userMessage)
                } else {
                    _state.value = SearchState(query = q, error = e.error)
                }
            }
        }
    }

    fun react(post: Post, type: String) {
        c.postActions.react(viewModelScope, post, type) { snacks.send(it) }
    }
}
