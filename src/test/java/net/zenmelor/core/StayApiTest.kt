/*
 * Drives StayApi end to end against a StubServer that each test starts in start() and closes in
 * stop(), so a booking made in one test never takes a room in another. The public calls (property,
 * roomTypes, availability, book, lookup, demo) go through a client that sends no token. Book,
 * lookup and demo each return a token, and forStay turns it into an API bound to that one stay,
 * which reads the stay and runs its check-in, room collection, requests, check-out and cancel.
 * Refusals are checked by their ApiError subtype, and for server errors by the HTTP status.
 */
package net.zenmelor.core

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.runBlocking
import net.zenmelor.core.net.ApiClient
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.stay.BookingRequest
import net.zenmelor.core.stay.CheckInOnlineRequest
import net.zenmelor.core.stay.StayApi
import net.zenmelor.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class StayApiTest {
    private lateinit var server: StubServer
    private lateinit var api: StayApi
    /**
     * Seven days ahead, then moved forward to the nearest Thursday, so a stay from here to
     * thursday.plusDays(2) covers a Thursday night and a Friday night. For example, if today is a
     * Monday, the date lands ten days out.
     */
    private val thursday = LocalDate.now().plusDays(7).with(TemporalAdjusters.nextOrSame(DayOfWeek.THURSDAY))

    @Before fun start() {
        server = StubServer()
        // The token supplier returns null, so calls through api carry no token; stay-level calls
        // get their token through forStay instead.
        api = StayApi(ApiClient(server.baseUrl(StubServer.STAY)) { null })
    }

    @After fun stop() = server.close()

    private fun booking(roomTypeId: Long, adults: Int) = BookingRequest(
        roomTypeId, thursday.toString(), thursday.plusDays(2).toString(), adults, 0, "Inês", "Moura", "ines@example.com",
    )

    // 19
    @Test fun quotesRoomTypesForDatesAndParty() = runBlocking<Unit> {
        assertEquals("EUR", api.property().currency.code)
        // single needs exactly one seeded room type with a weekend rate. The two-night quote for
        // it must price the Thursday night at rate and the Friday night at weekendRate, in that
        // order.
        val double = api.roomTypes().single { it.weekendRate != null }
        val found = api.availability(thursday.toString(), thursday.plusDays(2).toString(), adults = 2)
        assertEquals(2, found.nights)
        val quote = found.results.single { it.roomType.id == double.id }.quote
        assertEquals(listOf(double.rate, double.weekendRate), quote.nights.map { it.rate })
        // Money is compared in integer cents, so room, tax and fees must add up to the total
        // exactly.
        assertEquals(quote.room.cents + quote.tax.cents + quote.fees.cents, quote.total.cents)
        // A room type for one guest still appears in the results for two adults, flagged with
        // fitsParty false rather than left out.
        assertFalse(found.results.single { it.roomType.maxGuests == 1 }.fitsParty)
    }

    // 20
    @Test fun booksLooksUpOrDemosAStayAndReadsIt() = runBlocking<Unit> {
        val booked = api.book(booking(1, 2))
        assertEquals("booked", api.forStay(booked.token).stay().status)
        // The lookup finds the booking by its code and the guest's surname given in lower case.
        val found = api.lookup(booked.data.code, "moura")
        assertEquals(booked.data.code, api.forStay(found.token).stay().code)
        val demo = api.demo()
        assertEquals(demo.data.code, api.forStay(demo.token).stay().code)
    }

    // 21
    @Test fun runsAStayFromOnlineCheckInToCheckOutOrCancel() = runBlocking<Unit> {
        val stay = api.forStay(api.demo().token)
        val details = CheckInOnlineRequest("Demo", "Guest", "+351 900 000 000", "Rua 1", "passport", "1234", agree = true, signature = "DG")
        val checkedIn = stay.checkInOnline(details).data
        assertEquals("checked_in_online", checkedIn.status)
        assertTrue(checkedIn.can.collectRoom)
        // After collectRoom, the returned key must carry a door code.
        assertNotNull(stay.collectRoom().data.key?.doorCode)
        assertEquals("Towels, please", stay.sendRequest("Towels, please").data.requests.single().message)
        val out = stay.checkOut().data
        assertEquals("checked_out", out.status)
        // After check-out the key is no longer returned.
        assertNull(out.key)
        // Cancel runs on a second, fresh demo stay, not on the one already checked out.
        assertEquals("cancelled", api.forStay(api.demo().token).cancel().data.status)
    }

    @Test fun actionTheStatusForbidsIsRefused() = runBlocking<Unit> {
        val stay = api.forStay(api.demo().token)
        assertFalse(stay.stay().can.collectRoom)
        // A demo stay's status does not allow collectRoom, and the server answers 409.
        assertEquals(409, (apiError { stay.collectRoom() } as ApiError.Server).status)
    }

    @Test fun roomTypeWithNoRoomLeftIsRefused() = runBlocking<Unit> {
        val suite = api.roomTypes().single { it.maxGuests == 4 }
        api.book(booking(suite.id, 4))
        val left = api.availability(thursday.toString(), thursday.plusDays(2).toString()).results.single { it.roomType.id == suite.id }
        // A single booking of the four-guest type leaves 0 rooms of it for these dates, so the
        // type has one room here.
        assertEquals(0, left.roomsLeft)
        // The second booking is refused with 409 even though two adults would fit.
        assertEquals(409, (apiError { api.book(booking(suite.id, 2)) } as ApiError.Server).status)
    }

    @Test fun partyTooBigForTheRoomIsRefused() = runBlocking<Unit> {
        val error = apiError { api.book(booking(1, 3)) } as ApiError.Validation
        // Room type 1 took two adults in the booking test, but three are refused as a validation
        // error on the adults field.
        assertNotNull(error.fieldError("adults"))
    }
}
