package net.zenmelor.social.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.zenmelor.core.auth.TokenStore
import net.zenmelor.core.net.ApiJson
import net.zenmelor.core.social.User

/**
 * The signed-in identity.
 *
 * The token, the signed-in [User] and the granted abilities are kept in the [TokenStore], so they
 * are restored synchronously when the session is created.
 */
class Session(private val store: TokenStore) {

    private val json = ApiJson.lenient

    @Volatile
    var token: String? = store.get()
        private set

    private val _signedIn = MutableStateFlow(token != null)
    val signedIn = _signedIn.asStateFlow()

    private val _me = MutableStateFlow(readMe())
    /** Who is signed in. Null while signed out or when no stored user could be read. */
    val me = _me.asStateFlow()

    private val _canWrite = MutableStateFlow(readCanWrite())
    /**
     * Whether the signed-in user may write, from the abilities given at sign-in.
     */
    val canWrite = _canWrite.asStateFlow()

    /**
     * A message left behind when the session ended, for the signed-out screen to show. Cleared on
     * the next sign-in.
     */
    private val _endedMessage = MutableStateFlow<String?>(null)
    val endedMessage = _endedMessage.asStateFlow()

    fun signIn(token: String, user: User, abilities: List<String>?) {
        // The store is written before the flows change, so a collector reacting to signedIn
        // already finds the token and abilities persisted.
        store.set(token)
        store.setExtra(KEY_ABILITIES, abilities?.joinToString(","))
        this.token = token
        setMe(user)
        // A null ability list grants write, matching readCanWrite; only an explicit list without
        // "write" makes the session read-only.
        _canWrite.value = abilities?.contains("write") != false
        _endedMessage.value = null
        _signedIn.value = true
    }

    /** Refresh the display identity without touching the credential. */
    fun setMe(user: User) {
        store.setExtra(KEY_ME, json.encodeToString(User.serializer(), user))
        _me.value = user
    }

    /**
     * Flip the session to read-only. The stored ability list is updated too, so the downgrade
     * survives a process death.
     */
    fun markReadOnly() {
        store.setExtra(KEY_ABILITIES, "read")
        _canWrite.value = false
    }

    /** Forget the session entirely. A non-null [message] is left for the signed-out card to show. */
    fun signOut(message: String? = null) {
        store.clear()
        token = null
        _me.value = null
        // Back to the signed-out default of writable, the same value readCanWrite gives when no
        // ability list is stored.
        _canWrite.value = true
        _endedMessage.value = message
        // Flipped last so that observers of signedIn see the cleared token, user and the ended
        // message together.
        _signedIn.value = false
    }

    fun clearEndedMessage() {
        _endedMessage.value = null
    }

    /**
     * Ends the session with a message. Only a real session can end, so nothing happens while
     * signed out.
     */
    fun onUnauthorized() {
        // Guarding on token keeps a late unauthorized response after sign-out from replacing the
        // signed-out message.
        if (token != null) signOut(message = "Your demo session ended. Start again.")
    }

    /**
     * A stored user that fails to decode yields null instead of throwing during construction.
     */
    private fun readMe(): User? = store.getExtra(KEY_ME)
        ?.let { runCatching { json.decodeFromString(User.serializer(), it) }.getOrNull() }

    /** No stored ability list means the user may write. */
    private fun readCanWrite(): Boolean {
        val stored = store.getExtra(KEY_ABILITIES) ?: return true
        // Abilities are stored comma-joined at sign-in, e.g. "read,write" splits to contain
        // "write".
        return stored.split(',').contains("write")
    }

    private companion object {
        const val KEY_ME = "me"
        const val KEY_ABILITIES = "abilities"
    }
}
