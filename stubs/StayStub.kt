// Stand-in for the hotel stay API server (see StubServer), in memory: property, room types,
// availability with quotes, bookings, and each guest's stay, run with its stay token.
package net.zenmelor.stubs

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import net.zenmelor.core.stay.Amenity
import net.zenmelor.core.stay.Availability
import net.zenmelor.core.stay.AvailabilityResult
import net.zenmelor.core.stay.BookingRequest
import net.zenmelor.core.stay.CheckInOnlineRequest
import net.zenmelor.core.stay.Currency
import net.zenmelor.core.stay.Folio
import net.zenmelor.core.stay.FolioLine
import net.zenmelor.core.stay.Guest
import net.zenmelor.core.stay.NightRate
import net.zenmelor.core.stay.Property
import net.zenmelor.core.stay.RoomKey
import net.zenmelor.core.stay.RoomType
import net.zenmelor.core.stay.Stay
import net.zenmelor.core.stay.StayActionResponse
import net.zenmelor.core.stay.StayCan
import net.zenmelor.core.stay.StayPayment
import net.zenmelor.core.stay.StayQuote
import net.zenmelor.core.stay.StayRequest
import net.zenmelor.core.stay.StayTokenResponse

class StayStub : StubApi {
    /** A booked stay; [status] runs booked → checked_in_online → in_house → checked_out, or to cancelled. */
    private class Booked(
        val code: String, val typeId: Long, val arrival: LocalDate, val departure: LocalDate,
        val adults: Int, val children: Int, var guest: Guest,
    ) {
        var status = "booked"
        var eta: String? = null
        var onlineAt: String? = null
        var inAt: String? = null
        var outAt: String? = null
        var cancelReason: String? = null
        var key: RoomKey? = null
        val requests = mutableListOf<StayRequest>()
    }

    private val zone = ZoneId.of("Europe/Lisbon")
    private val today get() = LocalDate.now(zone)
    private val methods = listOf("card", "cash")
    private val idTypes = listOf("passport", "id_card", "driving_licence")
    private val types = listOf(
        RoomType(
            1, "Classic Double", "Quiet room over the garden.", "1 queen bed", 2, null, "#5C6BC0",
            money(12000), money(14500), listOf(Amenity("Wi-Fi", "wifi"), Amenity("Air conditioning", "ac")),
        ),
        RoomType(2, "Family Suite", "Two rooms and a sofa bed.", "1 king bed, 2 singles", 4, null, "#26A69A", money(21000), null, listOf(Amenity("Wi-Fi", "wifi"))),
        RoomType(3, "Garden Single", null, "1 single bed", 1, null, null, money(8000), null, emptyList()),
    )
    /** The rooms of each room type; their count is the type's inventory. */
    private val rooms = mapOf(1L to listOf("101", "102", "103"), 2L to listOf("201"), 3L to listOf("301", "302"))
    private val stays = mutableListOf<Booked>()
    private val tokens = mutableMapOf<String, Booked>()
    private var nextId = 1L

    init {
        add(1, today.plusDays(3), today.plusDays(5), 2, 0, Guest("Rui", "Pereira", "rui@example.com"))
    }

    override fun handle(req: StubRequest): JsonElement = when {
        req.matches("GET", "property") -> data(Property.serializer(), property())
        req.matches("GET", "room-types") -> list(RoomType.serializer(), types)
        req.matches("GET", "availability") -> data(Availability.serializer(), availability(req))
        req.matches("POST", "bookings") -> book(body(BookingRequest.serializer(), req.body))
        req.matches("POST", "stays", "lookup") -> {
            val code = req.str("code")?.trim()?.uppercase()
            val s = stays.find { it.code == code && it.guest.lastName.equals(req.str("last_name")?.trim(), ignoreCase = true) }
                ?: throw StubError(404, "No stay matches that code and last name.")
            issue(s, null)
        }
        req.matches("POST", "demo") -> issue(add(1, today, today.plusDays(2), 2, 0, Guest("Demo", "Guest", "demo@example.com")), "Welcome to the demo stay.")
        req.path.firstOrNull() == "stay" -> stayCall(req, tokens[req.token] ?: throw StubError(401, "This stay link isn't valid."))
        else -> throw StubError(404, "No such endpoint.")
    }

    private fun stayCall(req: StubRequest, s: Booked): JsonElement {
        if (req.matches("GET", "stay")) return data(Stay.serializer(), stayOf(s))
        val can = can(s)
        val now = OffsetDateTime.now(zone).withNano(0).toString()
        val message = when {
            req.matches("POST", "stay", "check-in-online") -> {
                allow(can.checkInOnline, s)
                val r = body(CheckInOnlineRequest.serializer(), req.body)
                if (!r.agree) throw invalid("agree", "Accept the registration terms.")
                if (r.idType !in idTypes) throw invalid("id_type", "Choose an ID type we accept.")
                s.guest = s.guest.copy(firstName = r.firstName, lastName = r.lastName)
                s.eta = r.eta
                s.onlineAt = now
                s.status = "checked_in_online"
                "You're checked in online."
            }
            req.matches("POST", "stay", "collect-room") -> {
                allow(can.collectRoom, s)
                val held = stays.mapNotNull { it.key?.room }
                val room = rooms.getValue(s.typeId).firstOrNull { it !in held } ?: throw StubError(409, "No room is ready yet.")
                s.key = RoomKey(room, room.take(1), "%04d".format(Math.floorMod(s.code.hashCode(), 10000)))
                s.inAt = now
                s.status = "in_house"
                "Your room is $room."
            }
            req.matches("POST", "stay", "requests") -> {
                allow(can.sendRequest, s)
                val text = req.str("message")?.trim()
                if (text.isNullOrEmpty()) throw invalid("message", "Write your request.")
                s.requests += StayRequest(nextId++, text, "open", now)
                "Your request was sent."
            }
            req.matches("POST", "stay", "check-out") -> {
                allow(can.checkOut, s)
                s.key = null
                s.outAt = now
                s.status = "checked_out"
                "You're checked out. Safe travels!"
            }
            req.matches("POST", "stay", "cancel") -> {
                allow(can.cancel, s)
                s.cancelReason = "Cancelled by the guest."
                s.status = "cancelled"
                "Your stay is cancelled."
            }
            else -> throw StubError(404, "No such endpoint.")
        }
        return encode(StayActionResponse.serializer(), StayActionResponse(message, stayOf(s)))
    }

    private fun allow(ok: Boolean, s: Booked) {
        if (!ok) throw StubError(409, "That can't be done now: the stay is ${s.status.replace('_', ' ')}.")
    }

    private fun can(s: Booked) = StayCan(
        checkInOnline = s.status == "booked",
        collectRoom = s.status == "checked_in_online",
        checkOut = s.status == "in_house",
        cancel = s.status == "booked" || s.status == "checked_in_online",
        sendRequest = s.status in setOf("booked", "checked_in_online", "in_house"),
    )

    private fun property() = Property(
        "Casa Zenmelor", "Small hotel by the river", null, "Rua do Rio 1, Lisboa", "+351 210 111 111",
        "stay@casa.example", "#5C6BC0", null, null, zone.id, today.toString(), Currency("€", "EUR"),
        "15:00", "3:00 PM", "11:00", "11:00 AM", true, true, false, 14, 365,
        "Free cancellation until check-in.", "I confirm my details are true.", "No smoking.", methods, idTypes,
    )

    private fun availability(req: StubRequest): Availability {
        val (arrival, departure) = dates(req.query["arrival"], req.query["departure"])
        val adults = req.int("adults", 2)
        val children = req.int("children", 0)
        if (adults < 1 || children < 0) throw invalid("adults", "At least one adult must stay.")
        val results = types.map { t ->
            val left = roomsLeft(t.id, arrival, departure)
            val fits = adults + children <= t.maxGuests
            AvailabilityResult(t, left, fits, left > 0 && fits, quote(t, arrival, departure, adults))
        }
        return Availability(arrival.toString(), departure.toString(), nights(arrival, departure), adults, children, results)
    }

    private fun dates(arrival: String?, departure: String?): Pair<LocalDate, LocalDate> {
        val a = date("arrival", arrival)
        val d = date("departure", departure)
        if (a < today) throw invalid("arrival", "The arrival can't be in the past.")
        if (d <= a) throw invalid("departure", "The departure must be after the arrival.")
        if (nights(a, d) > 14) throw invalid("departure", "Stays are at most 14 nights.")
        return a to d
    }

    private fun date(field: String, text: String?): LocalDate = try {
        LocalDate.parse(text.orEmpty())
    } catch (e: DateTimeParseException) {
        throw invalid(field, "Enter a date as YYYY-MM-DD.")
    }

    private fun nights(a: LocalDate, d: LocalDate) = ChronoUnit.DAYS.between(a, d).toInt()

    /** Rooms of the type not held by a live stay overlapping the dates. */
    private fun roomsLeft(typeId: Long, a: LocalDate, d: LocalDate) = rooms.getValue(typeId).size -
        stays.count { it.typeId == typeId && it.status != "cancelled" && it.status != "checked_out" && it.arrival < d && a < it.departure }

    /** Each night at the weekend rate on Fridays and Saturdays when there is one, plus 6% tax and a city tax per adult. */
    private fun quote(t: RoomType, a: LocalDate, d: LocalDate, adults: Int): StayQuote {
        val nights = (0 until nights(a, d)).map { a.plusDays(it.toLong()) }.map { day ->
            val weekend = day.dayOfWeek == DayOfWeek.FRIDAY || day.dayOfWeek == DayOfWeek.SATURDAY
            NightRate(day.toString(), if (weekend) t.weekendRate ?: t.rate else t.rate)
        }
        val room = nights.sumOf { it.rate.cents }
        val tax = room * 6 / 100
        val fees = 200L * adults * nights.size
        return StayQuote(nights, money(room), money(tax), money(fees), "City tax", money(room + tax + fees))
    }

    private fun book(r: BookingRequest): JsonElement {
        val t = types.find { it.id == r.roomTypeId } ?: throw invalid("room_type_id", "Choose a room type.")
        val (a, d) = dates(r.arrival, r.departure)
        if (r.adults < 1) throw invalid("adults", "At least one adult must stay.")
        if (r.adults + r.children > t.maxGuests) throw invalid("adults", "The ${t.name} sleeps at most ${t.maxGuests}.")
        if (r.lastName.isBlank()) throw invalid("last_name", "Enter your last name.")
        if (roomsLeft(t.id, a, d) <= 0) throw StubError(409, "No ${t.name} is left for these dates.")
        return issue(add(t.id, a, d, r.adults, r.children, Guest(r.firstName.trim(), r.lastName.trim(), r.email.trim())), "Your stay is booked.")
    }

    private fun add(typeId: Long, a: LocalDate, d: LocalDate, adults: Int, children: Int, guest: Guest) =
        Booked("ZS%04d".format(1000 + stays.size), typeId, a, d, adults, children, guest).also { stays += it }

    private fun issue(s: Booked, message: String?): JsonElement {
        val token = "st_" + UUID.randomUUID()
        tokens[token] = s
        return encode(StayTokenResponse.serializer(), StayTokenResponse(token, stayOf(s), message))
    }

    private fun stayOf(s: Booked): Stay {
        val t = types.first { it.id == s.typeId }
        val q = quote(t, s.arrival, s.departure, s.adults)
        val lines = q.nights.mapIndexed { i, n -> FolioLine(i + 1L, "room", t.name, n.date, n.rate.cents, n.rate.formatted) } +
            FolioLine(q.nights.size + 1L, "tax", "VAT 6%", null, q.tax.cents, q.tax.formatted) +
            FolioLine(q.nights.size + 2L, "fee", "City tax", null, q.fees.cents, q.fees.formatted)
        return Stay(
            s.code, s.status, s.status.replace('_', ' ').replaceFirstChar { it.uppercase() }, s.guest, t, s.arrival.toString(), s.departure.toString(),
            q.nights.size, "3:00 PM", "11:00 AM", s.adults, s.children, s.eta, null, s.onlineAt, s.inAt, s.outAt,
            s.cancelReason, can(s), s.key, Folio(lines, q.total, money(0), q.total), StayPayment(methods, false),
            s.requests.toList(), "https://casa.example/stay/${s.code}",
        )
    }
}
