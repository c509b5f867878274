package net.zenmelor.core.auth

import android.content.Context

/** Persists a token and named extras in private preferences, so a new process finds them. */
class TokenStore(context: Context, name: String) {
    private val prefs = context.getSharedPreferences("token_store_$name", Context.MODE_PRIVATE)

    fun get(): String? = prefs.getString(KEY_TOKEN, null)

    fun set(token: String?) = prefs.edit().putString(KEY_TOKEN, token).apply()

    fun getExtra(key: String): String? = prefs.getString(EXTRA + key, null)

    /** A null value removes the extra. */
    fun setExtra(key: String, value: String?) = prefs.edit().putString(EXTRA + key, value).apply()

    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val KEY_TOKEN = "token"
        const val EXTRA = "extra."
    }
}
