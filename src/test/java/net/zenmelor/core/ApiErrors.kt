package net.zenmelor.core

import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException

/** The error [block] fails with; fails the test when it succeeds. */
suspend fun apiError(block: suspend () -> Unit): ApiError {
    try {
        block()
    } catch (e: ApiException) {
        return e.error
    }
    throw AssertionError("Expected the call to fail.")
}
