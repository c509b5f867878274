package net.zenmelor.social.messages

import net.zenmelor.core.net.ApiError
import net.zenmelor.core.social.Message

/**
 * Starts in the loading state, so the initial render shows progress rather than an empty thread.
 */
data class ThreadState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: ApiError? = null,
    val loaded: Boolean = false,
    val messages: List<Message> = emptyList(),
    /** Oldest history page loaded so far; earlier history exists while it is above 1. */
    val oldestPage: Int = 1,
    val loadingEarlier: Boolean = false,
    val earlierError: ApiError? = null,
    val sending: Boolean = false,
) {
    /**
     * False until the first load completes, so no earlier-history request is offered while the
     * initial page is still missing.
     */
    val hasEarlier get() = loaded && oldestPage > 1
}
