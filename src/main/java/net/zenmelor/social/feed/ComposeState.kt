/*
 * Tracks one compose attempt: whether posting, finished, or holding a body-field error.
 */
package net.zenmelor.social.feed

data class ComposeState(
    val posting: Boolean = false,
    val done: Boolean = false,
    val fieldError: String? = null,
)
