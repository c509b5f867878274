/*
 * Runs CheckinApi against a fresh StubServer for each test. The client reads the token field
 * through a lambda, so signIn and later assignments take effect on the same api object. signIn
 * logs in with a pass and stores the returned token. The tests cover the three sign-in routes and
 * sign-out, reading the account, pass, visits and locations, booking and cancelling a class, and
 * refusal of a full class.
 */
package net.zenmelor.core

import kotlinx.coroutines.runBlocking
import net.zenmelor.core.checkin.CheckinApi
import net.zenmelor.core.checkin.MyBooking
import net.zenmelor.core.checkin.Occupancy
import net.zenmelor.core.net.ApiClient
import net.zenmelor.core.net.ApiError
import net.zenmelor.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class CheckinApiTest {
    private lateinit var server: StubServer
    private lateinit var api: CheckinApi
    private var token: String? = null

    @Before fun start() {
        server = StubServer()
        api = CheckinApi(ApiClient(server.baseUrl(StubServer.CHECKIN)) { token })
    }

    @After fun stop() = server.close()

    /**
     * The default pass is used by the booking tests; readsAccountPassVisitsAndLocations passes
     * another one.
     */
    private suspend fun signIn(pass: String = "pt-ana-41c9") {
        token = api.loginWithPass(pass, "test").token
    }

    // 16
    @Test fun signsInByCodePassOrDemoAndSignsOut() = runBlocking<Unit> {
        assertEquals("ana@example.com", api.login("ana@example.com", "246810", "test").member.email)
        assertEquals("Ben Costa", api.loginWithPass("pt-ben-88d2", "test").member.name)
        token = api.demo("test").token
        assertTrue(api.me().demo)
        // The token field is not cleared after logout, so the Unauthorized below shows the logout
        // itself took effect.
        api.logout()
        assertTrue(apiError { api.me() } is ApiError.Unauthorized)
    }

    // 17
    @Test fun readsAccountPassVisitsAndLocations() = runBlocking<Unit> {
        signIn("pt-ben-88d2")
        val me = api.me()
        assertEquals(6, me.membership?.visitsLeft)
        assertEquals("Zen Gym", me.business.name)
        assertEquals("M00002", api.pass().code)
        val visits = api.visits(page = 1, perPage = 3)
        // With 3 per page, page 1 must hold 3 visits and report 2 as the last page.
        assertEquals(listOf(3, 2), listOf(visits.data.size, visits.meta.lastPage))
        assertNull(visits.data.first().checkedOutAt)
        assertEquals(Occupancy(1, 80, 1), api.locations().single { it.home }.occupancy)
    }

    // 18
    @Test fun booksAndCancelsAClass() = runBlocking<Unit> {
        signIn()
        val classes = api.classes()
        assertTrue(classes.booking.openToYou)
        val spin = classes.data.first { it.name == "Spin" }
        val booked = api.book(spin.id).data
        val after = api.classes().data.first { it.id == spin.id }
        // Booking must lower spotsLeft by exactly one; the !! throws if this class has no spot
        // count.
        assertEquals(spin.spotsLeft!! - 1, after.spotsLeft)
        assertEquals(MyBooking(booked.id, "booked"), after.myBooking)
        assertEquals(listOf(booked.id), api.bookings().map { it.id })
        assertEquals("cancelled", api.cancelBooking(booked.id).data.status)
        // Cancelling must restore the spot count seen before booking.
        assertEquals(spin.spotsLeft, api.classes().data.first { it.id == spin.id }.spotsLeft)
        assertTrue(api.bookings().isEmpty())
    }

    @Test fun fullClassIsRefused() = runBlocking<Unit> {
        signIn()
        // single throws unless exactly one class is full, so the fixture must contain one.
        val full = api.classes().data.single { it.full }
        // The refusal must arrive as ApiError.Server carrying status 409; any other kind fails the
        // cast.
        assertEquals(409, (apiError { api.book(full.id) } as ApiError.Server).status)
    }
}
