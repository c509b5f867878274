/*
 * Runs a Paginator of Ints on the test scope with a fake fetcher that records each requested page
 * and can be made to fail page by page. Work is started on that scope, so every test calls
 * advanceUntilIdle before reading state. The tests check appends without duplicates, retrying a
 * failed next page, and the split between first-load errors (shown in state) and refresh errors
 * (sent to the report callback).
 */
package net.zenmelor.social.data

import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import net.zenmelor.core.common.Page
import net.zenmelor.core.common.PageMeta
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PaginatorTest {
    /**
     * Pages listed here throw a 500 ApiException until they are removed.
     */
    private val failing = mutableSetOf<Int>()
    /**
     * Every page the fetcher was asked for, in call order, so tests can count fetches.
     */
    private val fetched = mutableListOf<Int>()
    /**
     * Errors passed to the Paginator's report callback.
     */
    private val reported = mutableListOf<ApiError>()

    /** Three pages of ten; each page repeats the last item of the one before. */
    private fun TestScope.pager() = Paginator<Int>(this, { it }, { reported += it }) { page ->
        fetched += page
        if (page in failing) throw ApiException(ApiError.Server(500, null))
        // Page 1 gives 0 until 10; page 2 gives 9 until 20, eleven items whose 9 repeats page 1's
        // last.
        Page(((page - 1) * 10 - (if (page > 1) 1 else 0) until page * 10).toList(), PageMeta(page, 3))
    }

    @Test fun loadMoreAppendsOncePerPageWithoutRepeats() = runTest {
        val p = pager()
        p.load()
        advanceUntilIdle()
        p.loadMore()
        // This call comes before the first one finishes, so the test expects no second fetch of
        // page 2.
        p.loadMore()
        advanceUntilIdle()
        assertEquals(listOf(1, 2), fetched)
        // Twenty items, not twenty-one, so the repeated 9 must be dropped.
        assertEquals((0 until 20).toList(), p.state.value.items)
        assertTrue(p.state.value.hasMore)
    }

    @Test fun failedNextPageKeepsItemsAndRetries() = runTest {
        val p = pager()
        p.load()
        advanceUntilIdle()
        failing += 2
        p.loadMore()
        advanceUntilIdle()
        assertTrue(p.state.value.moreError is ApiError.Server)
        assertFalse(p.state.value.loadingMore)
        assertEquals(10, p.state.value.items.size)
        failing.clear()
        p.loadMore()
        advanceUntilIdle()
        assertNull(p.state.value.moreError)
        assertEquals(20, p.state.value.items.size)
    }

    @Test fun firstLoadErrorShowsAndRefreshErrorIsReported() = runTest {
        val p = pager()
        failing += 1
        p.loadIfNeeded()
        advanceUntilIdle()
        assertTrue(p.state.value.error is ApiError.Server)
        assertTrue(reported.isEmpty())
        // After a failed first load this call must not fetch again, so fetched stays [1].
        p.loadIfNeeded()
        advanceUntilIdle()
        assertEquals(listOf(1), fetched)
        failing.clear()
        p.load()
        advanceUntilIdle()
        failing += 1
        p.refresh()
        advanceUntilIdle()
        assertEquals(10, p.state.value.items.size)
        assertFalse(p.state.value.refreshing)
        assertEquals(1, reported.size)
        // Page 1 still fails here, and the test only needs loading to end with the ten items kept.
        p.load()
        advanceUntilIdle()
        assertFalse(p.state.value.loading)
        assertEquals(10, p.state.value.items.size)
    }
}
