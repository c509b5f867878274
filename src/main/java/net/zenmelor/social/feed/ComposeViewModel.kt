/*
 * Publishes a new post from the compose screen and reports the outcome through a state flow and
 * snack messages. publish marks the state as posting, sends the trimmed body to the API, then
 * emits the created post on the shared posts channel before marking the state done. On an
 * ApiException, a validation error on the body field becomes the state's field error, and any
 * other error is described as a snack instead.
 */
package net.zenmelor.social.feed

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException
import net.zenmelor.social.AppContainer
import net.zenmelor.social.data.PostChange
import net.zenmelor.social.ui.SnackMessages

class ComposeViewModel(private val c: AppContainer, saved: SavedStateHandle) : ViewModel() {
    val canWrite = c.session.canWrite

    val snacks = SnackMessages()

    private val _state = MutableStateFlow(ComposeState())
    val state = _state.asStateFlow()

    /** Ignored while a post is in flight or when the body is blank. */
    fun publish(body: String, visibility: String) {
        // The posting check keeps a second tap from starting a duplicate request.
        if (_state.value.posting || body.isBlank()) return
        _state.value = ComposeState(posting = true)
        viewModelScope.launch {
            try {
                val post = c.api.createPost(body.trim(), visibility)
                c.posts.emit(PostChange.Created(post))
                _state.value = ComposeState(done = true)
            } catch (e: ApiException) {
                val field = when (val err = e.error) {
                    is ApiError.Validation -> err.fieldError("body")
                    else -> null
                }
                // A fresh state clears posting, so publish can be called again.
                _state.value = ComposeState(fieldError = field)
                // Keep the body's own field-level line when there is one; snacks cover the rest.
                if (field == null) snacks.send(c.describeWriteError(e.error))
            }
        }
    }
}
