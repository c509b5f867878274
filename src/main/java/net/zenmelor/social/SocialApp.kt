package net.zenmelor.social

import android.app.Application
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.zenmelor.core.auth.SessionEvents

class SocialApp : Application() {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before the collector starts, since the collector reads container.
        container = AppContainer(this)
        // App-wide listener for session events: an Unauthorized event hands off to the session
        // held by the container, independent of whichever screen is currently shown.
        MainScope().launch {
            // This scope is never cancelled, so collection lasts as long as the process.
            SessionEvents.events.collect { event ->
                if (event is SessionEvents.Event.Unauthorized) {
                    container.session.onUnauthorized()
                }
            }
        }
    }
}
