package net.zenmelor.social

import android.content.Context
import net.zenmelor.core.auth.TokenStore
import net.zenmelor.core.net.ApiClient
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.social.SocialApi
import net.zenmelor.social.data.PostActions
import net.zenmelor.social.data.PostBus
import net.zenmelor.social.data.Session

/** Holds the app's long-lived dependencies. */
class AppContainer(context: Context) {
    val session = Session(TokenStore(context, "social"))

    /** The social API's base URL; the JVM property `social.baseUrl` points the app at another server. */
    private val baseUrl: String = System.getProperty("social.baseUrl") ?: "https://social-host.example/social/api/v1"

    /**
     * The lambda reads session.token only when invoked, so later token changes reach this client.
     */
    val api = SocialApi(ApiClient(baseUrl) { session.token })

    /** Shared in-memory bus for posts. */
    val posts = PostBus()

    /** Shared write-action runner. */
    val postActions = PostActions(this)

    /** Builds a client for a given token without touching [session]. */
    fun apiWithToken(token: String) = SocialApi(ApiClient(baseUrl) { token })

    /** Marks the session read-only when a Forbidden error mentions "only read", and returns the user-facing message. */
    fun describeWriteError(error: ApiError): String {
        // A null message yields null here, and == true treats that as not read-only.
        if (error is ApiError.Forbidden && error.message?.contains("only read", ignoreCase = true) == true) {
            session.markReadOnly()
        }
        // The message is returned whether or not the session was marked.
        return error.userMessage
    }
}
