/*
 * Exercises ApiClient through the check-in and stay API wrappers against a fresh StubServer for
 * each test, started in @Before and closed in @After. Each client reads the mutable token field
 * through a lambda, so assigning token during a test changes the credential for later calls on the
 * same instance. The cases cover sending the token, paging and body unwrapping, validation field
 * errors, not-found, a per-stay token override, and an unreachable host.
 */
package net.zenmelor.core

import kotlinx.coroutines.runBlocking
import net.zenmelor.core.checkin.CheckinApi
import net.zenmelor.core.common.PageMeta
import net.zenmelor.core.net.ApiClient
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.stay.StayApi
import net.zenmelor.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ApiClientTest {
    private lateinit var server: StubServer
    /**
     * Null until a test assigns it, so the first call in each test runs without a credential.
     */
    private var token: String? = null

    @Before fun start() {
        server = StubServer()
    }

    @After fun stop() = server.close()

    private fun checkin() = CheckinApi(ApiClient(server.baseUrl(StubServer.CHECKIN)) { token })

    private fun stay() = StayApi(ApiClient(server.baseUrl(StubServer.STAY)) { token })

    // 15
    @Test fun sendsTokenQueryAndBodyAndUnwrapsAnswers() = runBlocking<Unit> {
        val api = checkin()
        // No token is set yet, so the first me() call must fail as Unauthorized.
        assertTrue(apiError { api.me() } is ApiError.Unauthorized)
        // Assigning the login token here makes the later calls on the same api authorized.
        token = api.login("ana@example.com", "246810", "test").token
        assertEquals("Ana Silva", api.me().member.name)
        val visits = api.visits(page = 2, perPage = 5)
        // Page 2 with 5 per page must come back as meta PageMeta(2, 3) and a full page of 5.
        assertEquals(PageMeta(2, 3), visits.meta)
        assertEquals(5, visits.data.size)
    }

    @Test fun refusedInputCarriesFieldErrors() = runBlocking<Unit> {
        // The cast throws ClassCastException if the error is any other kind, which also fails the
        // test.
        val error = apiError { checkin().login("ana@example.com", "999999", "test") } as ApiError.Validation
        assertNotNull(error.fieldError("code"))
    }

    @Test fun unknownStayIsNotFound() = runBlocking<Unit> {
        assertTrue(apiError { stay().lookup("NOPE", "Nobody") } is ApiError.NotFound)
    }

    @Test fun forStaySendsTheStayTokenInstead() = runBlocking<Unit> {
        val api = stay()
        val demo = api.demo()
        // The shared token is still null, so the plain client is refused. The forStay client sends
        // the demo's stay token and succeeds.
        assertTrue(apiError { api.stay() } is ApiError.Unauthorized)
        assertEquals(demo.data.code, api.forStay(demo.token).stay().code)
    }

    @Test fun unreachableServerIsNetworkError() = runBlocking<Unit> {
        // use closes the server before its URL is used, so nothing is listening there.
        val gone = StubServer().use { it.baseUrl(StubServer.CHECKIN) }
        val api = CheckinApi(ApiClient(gone) { null })
        assertTrue(apiError { api.demo("test") } is ApiError.Network)
    }
}
