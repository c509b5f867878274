/*
 * Backs the conversation list: a Paginator fetches conversation pages from the API and reports
 * failures as snack messages; construction starts the first load, and onShown refreshes on later
 * showings.
 */
package net.zenmelor.social.messages

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import net.zenmelor.core.social.Conversation
import net.zenmelor.social.AppContainer
import net.zenmelor.social.data.Paginator
import net.zenmelor.social.ui.SnackMessages

/** Conversation list: load the first page; refresh when shown again after having loaded. */
class ConversationsViewModel(
    c: AppContainer,
    saved: SavedStateHandle,
) : ViewModel() {
    val snacks = SnackMessages()
    private var shownOnce = false

    val pager: Paginator<Conversation> = Paginator(viewModelScope, { it.id }, { snacks.send(it.userMessage) }) { page ->
        c.api.conversations(page)
    }

    init {
        pager.load()
    }

    fun onShown() {
        // The first call only sets the flag, so the initial showing does not repeat init's load;
        // later showings refresh only once a page has loaded.
        if (shownOnce && pager.state.value.loaded) pager.refresh()
        shownOnce = true
    }
}
