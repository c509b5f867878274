/*
 * Pages notifications from the container's API and starts the first load as soon as the ViewModel
 * exists.
 */
package net.zenmelor.social.notifications

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import net.zenmelor.core.social.Notification
import net.zenmelor.social.AppContainer
import net.zenmelor.social.data.Paginator
import net.zenmelor.social.ui.SnackMessages

class NotificationsViewModel(c: AppContainer, saved: SavedStateHandle) : ViewModel() {
    val snacks = SnackMessages()
    /**
     * Errors go to snackbars as their user message; each notification's id is the item key.
     */
    val pager = Paginator<Notification>(viewModelScope, { it.id }, { snacks.send(it.userMessage) }) { c.api.notifications(it) }

    init { pager.load() }
}
