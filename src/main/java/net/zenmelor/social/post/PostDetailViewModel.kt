/*
 * Backs a single post's detail screen, holding the post, its comments and request flags in one
 * StateFlow of PostDetailState. Construction starts the first load and subscribes to the app-wide
 * post change stream, so edits made elsewhere replace the open post. Comments are paged after that
 * first load, and sendComment and delete announce their results on the same stream for other
 * screens. Write failures go to snack messages, while a failed first load is kept as the screen's
 * error.
 */
package net.zenmelor.social.post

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
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException
import net.zenmelor.core.social.User
import net.zenmelor.social.AppContainer
import net.zenmelor.social.PostRoute
import net.zenmelor.social.data.PostChange
import net.zenmelor.social.ui.SnackMessages

/**
 * Page size for comment requests, also used to guess whether the first load has more comments to
 * page.
 */
private const val COMMENTS_PER_PAGE = 20

class PostDetailViewModel(
    private val c: AppContainer,
    saved: SavedStateHandle,
) : ViewModel() {
    /**
     * The post id comes from the typed navigation route stored in the saved state.
     */
    val id: Long = saved.toRoute<PostRoute>().id
    val snacks = SnackMessages()

    val canWrite = c.session.canWrite
    val me: StateFlow<User?> = c.session.me

    private val _state = MutableStateFlow(PostDetailState())
    val state: StateFlow<PostDetailState> = _state.asStateFlow()

    /** Cancel-previous: the initial load and any pull-to-refresh never overlap. */
    private var loadJob: Job? = null

    init {
        load()
        // Keep the open post in sync with mutations made anywhere in the app.
        viewModelScope.launch {
            // Runs for the life of viewModelScope, and only Updated events for this id are
            // applied, including the one sendComment emits itself.
            c.posts.changes.collect { change ->
                if (change is PostChange.Updated && change.post.id == id) {
                    _state.update { it.copy(post = change.post) }
                }
            }
        }
    }

    fun load(refresh: Boolean = false) {
        loadJob?.cancel()
        _state.update {
            // A refresh while a post is shown keeps the content and only marks refreshing; a first
            // load or a retry after an error shows loading and clears the old error.
            if (refresh && it.post != null) it.copy(refreshing = true)
            else it.copy(loading = true, error = null)
        }
        loadJob = viewModelScope.launch {
            try {
                val d = c.api.post(id)
                // A full first page suggests more comments, so page 2 is next: 20 comments gives
                // 2, 7 gives null.
                _state.update {
                    it.copy(
                        post = d.toPost(),
                        comments = d.comments.sortedBy { c -> c.id },
                        nextCommentsPage = if (d.comments.size >= COMMENTS_PER_PAGE) 2 else null,
                        loading = false, refreshing = false, error = null, commentsError = null,
                    )
                }
            } catch (e: ApiException) {
                // With a post already shown, a failed refresh keeps it and shows a snack;
                // NotFound, or having no post yet, clears the post and stores the error.
                if (_state.value.post != null && e.error !is ApiError.NotFound) {
                    _state.update { it.copy(refreshing = false) }
                    snacks.send(e.error.userMessage)
                } else {
                    _state.update { it.copy(loading = false, refreshing = false, error = e.error, post = null) }
                }
            }
        }
    }

    fun loadMoreComments() {
        val s = _state.value
        val page = s.nextCommentsPage ?: return
        // Does nothing when there is no next page or a page request is already running.
        if (s.loadingComments) return
        _state.update { it.copy(loadingComments = true, commentsError = null) }
        viewModelScope.launch {
            try {
                val r = c.api.comments(id, page, COMMENTS_PER_PAGE)
                _state.update {
                    // Merging drops duplicate ids and sorts by id; the next page follows the
                    // server's meta, so page 3 of 5 gives 4 and page 5 of 5 gives null.
                    it.copy(
                        comments = (it.comments + r.data).distinctBy { c -> c.id }.sortedBy { c -> c.id },
                        nextCommentsPage = if (r.meta.page < r.meta.lastPage) r.meta.page + 1 else null,
                        loadingComments = false,
                    )
                }
            } catch (e: ApiException) {
                _state.update { it.copy(loadingComments = false, commentsError = e.error) }
            }
        }
    }

    fun react(type: String) {
        val post = _state.value.post ?: return
        c.postActions.react(viewModelScope, post, type) { snacks.send(it) }
    }

    /** [onSent] runs only after the comment has been created. */
    fun sendComment(body: String, onSent: () -> Unit) {
        // Blank bodies and a second send while one is running are ignored; the body is trimmed
        // before it is sent.
        if (body.isBlank() || _state.value.sending) return
        _state.update { it.copy(sending = true) }
        viewModelScope.launch {
            try {
                val created = c.api.addComment(id, body.trim())
                // The new comment is appended without re-sorting, and a null comment count is
                // treated as 0, so it becomes 1.
                _state.update {
                    val post = it.post
                    it.copy(
                        comments = (it.comments + created).distinctBy { c -> c.id },
                        // Bump the comment count locally, then let siblings update.
                        post = post?.copy(
                            counts = post.counts.copy(comments = (post.counts.comments ?: 0) + 1),
                        ),
                        sending = false,
                    )
                }
                // Shares the new count with other screens; onSent runs only after this success
                // path.
                _state.value.post?.let { c.posts.emit(PostChange.Updated(it)) }
                onSent()
            } catch (e: ApiException) {
                _state.update { it.copy(sending = false) }
                snacks.send(c.describeWriteError(e.error))
            }
        }
    }

    fun delete() {
        // Ignores repeated delete calls while one is running.
        if (_state.value.deleting) return
        _state.update { it.copy(deleting = true) }
        viewModelScope.launch {
            try {
                c.api.deletePost(id)
                // Deleted is emitted before the state marks deleted, so listeners hear of it
                // first.
                c.posts.emit(PostChange.Deleted(id))
                _state.update { it.copy(deleting = false, deleted = true) }
            } catch (e: ApiException) {
                _state.update { it.copy(deleting = false) }
                snacks.send(c.describeWriteError(e.error))
            }
        }
    }
}
