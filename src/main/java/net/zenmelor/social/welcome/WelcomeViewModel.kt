/*
 * Signs a user in by one of two routes: a demo token requested for this device, or a pasted token
 * checked against the API first. Each route sets busy, works in viewModelScope, hands the result
 * to the session, and on ApiException puts the error into a fresh WelcomeState. Calls made while
 * busy are ignored.
 */
package net.zenmelor.social.welcome

import android.os.Build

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

class WelcomeViewModel(
    private val c: AppContainer,
    saved: SavedStateHandle,
) : ViewModel() {

    private val _state = MutableStateFlow(WelcomeState())
    val state: StateFlow<WelcomeState> = _state.asStateFlow()

    val endedMessage = c.session.endedMessage

    /** Requests a demo token for this device and signs in with it. */
    fun tryDemo() {
        if (_state.value.busy) return
        // Replacing the whole state clears any earlier error as busy turns on.
        _state.value = WelcomeState(busy = true)
        viewModelScope.launch {
            try {
                // Example: if manufacturer and model are both empty, the result is a single space,
                // which trim reduces to empty, so the name becomes "Android"; longer names are cut
                // to 60 characters.
                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
                    .ifEmpty { "Android" }
                    .take(60)
                val r = c.api.demoToken(deviceName)
                c.session.signIn(r.token, r.user, r.abilities)
                _state.value = WelcomeState()
            } catch (e: ApiException) {
                _state.value = WelcomeState(error = e.error.userMessage)
            }
        }
    }

    /** Signs in with a pasted token. */
    fun useToken(raw: String) {
        val token = raw.trim()
        if (_state.value.busy) return
        // Whitespace-only input is empty after trimming, so it gets this message without any
        // request.
        if (token.isEmpty()) {
            _state.value = WelcomeState(tokenError = "Paste your token first.")
            return
        }
        _state.value = WelcomeState(busy = true)
        viewModelScope.launch {
            try {
                // Verify the token against the API before signing in with it.
                val api = c.apiWithToken(token)
                val me = api.me()
                // The me() call returns only the user, so no abilities are passed here.
                c.session.signIn(token, me, abilities = null)
                _state.value = WelcomeState()
            } catch (e: ApiException) {
                // Unauthorized means the token was rejected, so it gets a specific hint; other
                // errors keep their general message.
                val message = when (e.error) {
                    is ApiError.Unauthorized -> "That token didn't work. Check it and try again."
                    else -> e.error.userMessage
                }
                _state.value = WelcomeState(tokenError = message)
            }
        }
    }

    /** Clears the session-ended message. */
    fun dismissEnded() = c.session.clearEndedMessage()
}
