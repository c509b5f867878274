// Stand-in for the check-in API server (see StubServer), in memory: gym members sign in, read
// their account, pass and visits, and book class sessions.
package net.zenmelor.stubs

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.zenmelor.core.checkin.BookedClass
import net.zenmelor.core.checkin.BookingActionResponse
import net.zenmelor.core.checkin.BookingSettings
import net.zenmelor.core.checkin.Business
import net.zenmelor.core.checkin.CheckinAuthResponse
import net.zenmelor.core.checkin.CheckinMe
import net.zenmelor.core.checkin.ClassBooking
import net.zenmelor.core.checkin.ClassBookingState
import net.zenmelor.core.checkin.ClassSession
import net.zenmelor.core.checkin.ClassesResponse
import net.zenmelor.core.checkin.GymLocation
import net.zenmelor.core.checkin.Member
import net.zenmelor.core.checkin.MemberLocation
import net.zenmelor.core.checkin.Membership
import net.zenmelor.core.checkin.MyBooking
import net.zenmelor.core.checkin.Occupancy
import net.zenmelor.core.checkin.Pass
import net.zenmelor.core.checkin.Visit
import net.zenmelor.core.common.IdName
import net.zenmelor.core.common.OkResponse

class CheckinStub : StubApi {
    private class Loc(val id: Long, val name: String, val address: String, val capacity: Int?)

    /** A plan; [total] visits for a pack, null for unlimited. */
    private class Plan(val id: Long, val name: String, val kind: String, val total: Int?)

    private class Account(val member: Member, val code: String, val passToken: String, val plan: Plan?, val demo: Boolean = false)

    private class Session(
        val id: Long, val name: String, val color: String, val instructor: String, val loc: Loc,
        val startsAt: ZonedDateTime, val minutes: Int, val capacity: Int?,
    )

    private class Booking(val id: Long, val memberId: Long, val sessionId: Long, var status: String = "booked")

    private class VisitRow(val id: Long, val memberId: Long, val loc: Loc, val at: ZonedDateTime, val out: ZonedDateTime?, val used: Boolean)

    private val zone = ZoneId.of("Europe/Lisbon")
    private val now get() = ZonedDateTime.now(zone).withNano(0)
    private val business = Business("Zen Gym", "+351 210 000 000", "hello@zengym.example", "#2E7D32", null, zone.id, "€")
    private val settings = BookingSettings(enabled = true, windowDays = 7, cancelHours = 2)
    private val locs = listOf(Loc(1, "Downtown", "Rua Augusta 10, Lisboa", 80), Loc(2, "Riverside", "Av. 24 de Julho 5, Lisboa", 40))
    private val accounts = listOf(
        account(1, "Ana Silva", "ana@example.com", "246810", "pt-ana-41c9", Plan(11, "Unlimited Monthly", "unlimited", null)),
        account(2, "Ben Costa", "ben@example.com", "135790", "pt-ben-88d2", Plan(12, "10-Visit Pack", "pack", 10)),
        account(3, "Demo Member", "demo@example.com", "000000", "pt-demo-0000", Plan(13, "Unlimited Monthly", "unlimited", null), true),
    )
    private val sessions = mutableListOf<Session>()
    private val bookings = mutableListOf<Booking>()
    private val visits = mutableListOf<VisitRow>()
    private val tokens = mutableMapOf<String, Account>()
    private var nextId = 100L

    init {
        val day = now.toLocalDate().plusDays(1).atStartOfDay(zone)
        sessions += Session(1, "Spin", "#E53935", "Rita", locs[0], day.plusHours(7), 45, 12)
        sessions += Session(2, "Yoga Flow", "#8E24AA", "Joana", locs[0], day.plusHours(18), 60, 1)
        sessions += Session(3, "HIIT", "#FB8C00", "Marco", locs[1], day.plusDays(1).plusHours(9), 30, 10)
        sessions += Session(4, "Open Gym Tour", "#1E88E5", "Staff", locs[1], day.plusDays(2).plusHours(12), 20, null)
        bookings += Booking(nextId++, 2, 2)
        for (i in 0 until 12) visit(1, locs[i % 2], now.minusDays(2L * i + 1), used = false)
        for (i in 0 until 3) visit(2, locs[0], now.minusDays(3L * i + 2), used = true)
        visits += VisitRow(nextId++, 2, locs[0], now.minusMinutes(30), null, used = true)
        for (i in 0 until 3) visit(3, locs[1], now.minusDays(i + 1L), used = false)
    }

    private fun account(id: Long, name: String, email: String, code: String, pass: String, plan: Plan, demo: Boolean = false) =
        Account(Member(id, name, email, locs[0].let { MemberLocation(it.id, it.name, it.address) }), code, pass, plan, demo)

    private fun visit(memberId: Long, loc: Loc, at: ZonedDateTime, used: Boolean) {
        visits += VisitRow(nextId++, memberId, loc, at, at.plusHours(1), used)
    }

    override fun handle(req: StubRequest): JsonElement = when {
        req.matches("POST", "login") -> signIn(login(req))
        req.matches("POST", "demo") -> signIn(accounts.first { it.demo })
        else -> signedIn(req, tokens[req.token] ?: throw StubError(401, "Unauthenticated."))
    }

    private fun signedIn(req: StubRequest, a: Account): JsonElement = when {
        req.matches("POST", "logout") -> {
            tokens.remove(req.token)
            encode(OkResponse.serializer(), OkResponse(true))
        }
        req.matches("GET", "me") -> data(CheckinMe.serializer(), me(a))
        req.matches("GET", "pass") -> data(Pass.serializer(), pass(a))
        req.matches("GET", "visits") -> page(
            Visit.serializer(),
            visits.filter { it.memberId == a.member.id }.sortedByDescending { it.at }.map { visitOf(it, a) },
            req.int("page", 1), req.int("per_page", 20),
        )
        req.matches("GET", "classes") -> {
            val open = membership(a)?.state == "active"
            val state = ClassBookingState(settings.enabled, open, if (open) null else "Your membership doesn't include classes.")
            encode(ClassesResponse.serializer(), ClassesResponse(state, sessions.map { sessionOf(it, a) }))
        }
        req.matches("GET", "bookings") -> list(
            ClassBooking.serializer(),
            bookings.filter { it.memberId == a.member.id && it.status == "booked" }.map(::bookingOf).sortedBy { it.session.startsAt },
        )
        req.matches("POST", "classes", "*", "book") -> book(a, req.path[1].toLongOrNull())
        req.matches("POST", "bookings", "*", "cancel") -> cancel(a, req.path[1].toLongOrNull())
        req.matches("GET", "locations") -> list(GymLocation.serializer(), locs.map { locationOf(it, a) })
        else -> throw StubError(404, "No such endpoint.")
    }

    private fun login(req: StubRequest): Account {
        req.str("pass_token")?.let { pass ->
            return accounts.find { it.passToken == pass } ?: throw invalid("pass_token", "That pass isn't valid any more.")
        }
        val email = req.str("email")?.trim()?.lowercase()
        val a = accounts.find { it.member.email == email } ?: throw invalid("email", "No member has that email.")
        if (a.code != req.str("code")?.trim()) throw invalid("code", "That code is wrong or has expired.")
        return a
    }

    private fun signIn(a: Account): JsonElement {
        val token = "ck_" + UUID.randomUUID()
        tokens[token] = a
        return encode(CheckinAuthResponse.serializer(), CheckinAuthResponse(token, a.member))
    }

    private fun me(a: Account): CheckinMe {
        val m = membership(a)
        val recent = visits.count { it.memberId == a.member.id && it.at.isAfter(now.minusDays(30)) }
        return CheckinMe(a.member, m, listOfNotNull(m), recent, false, business, settings, a.demo)
    }

    /** The plan as it stands: a pack's visits left come from the visits that used one. */
    private fun membership(a: Account): Membership? {
        val p = a.plan ?: return null
        val left = p.total?.let { it - visits.count { v -> v.memberId == a.member.id && v.used } }
        val state = if (left != null && left <= 0) "used_up" else "active"
        val start = now.toLocalDate().withDayOfMonth(1)
        val summary = if (left == null) "Unlimited visits" else "$left of ${p.total} visits left"
        return Membership(
            p.id, p.name, p.kind, state, summary, start.toString(), start.plusMonths(1).minusDays(1).toString(),
            left, p.total, null, null, if (p.kind == "unlimited") 2 else null,
        )
    }

    private fun pass(a: Account): Pass {
        val m = membership(a)
        val label = when (m?.state) { "active" -> "Active"; null -> "No membership"; else -> "Used up" }
        return Pass(
            a.member.name, "M%05d".format(a.member.id), "zenmelor-checkin:${a.passToken}", null,
            m?.state ?: "none", label, m?.let { "${it.planName} · ${it.summary}" },
        )
    }

    private fun visitOf(v: VisitRow, a: Account) = Visit(
        v.id, iso(v.at), v.out?.let(::iso), IdName(v.loc.id, v.loc.name), "qr", a.plan?.name, v.used, null,
    )

    private fun taken(s: Session) = bookings.count { it.sessionId == s.id && it.status == "booked" }

    private fun mine(s: Session, a: Account) =
        bookings.find { it.sessionId == s.id && it.memberId == a.member.id && it.status == "booked" }

    private fun sessionOf(s: Session, a: Account): ClassSession {
        val taken = taken(s)
        return ClassSession(
            s.id, s.name, null, s.color, s.instructor, IdName(s.loc.id, s.loc.name), iso(s.startsAt),
            iso(s.startsAt.plusMinutes(s.minutes.toLong())), s.startsAt.toLocalDate().toString(),
            s.startsAt.toLocalTime().toString(), s.minutes, s.capacity, taken,
            s.capacity?.let { maxOf(0, it - taken) }, s.capacity != null && taken >= s.capacity,
            mine(s, a)?.let { MyBooking(it.id, it.status) },
        )
    }

    private fun bookingOf(b: Booking): ClassBooking {
        val s = sessions.first { it.id == b.sessionId }
        val cls = BookedClass(
            s.id, s.name, s.color, s.instructor, IdName(s.loc.id, s.loc.name), iso(s.startsAt),
            s.startsAt.toLocalDate().toString(), s.startsAt.toLocalTime().toString(),
        )
        return ClassBooking(b.id, b.status, cls, iso(s.startsAt.minusHours(settings.cancelHours.toLong())))
    }

    private fun book(a: Account, id: Long?): JsonElement {
        val s = sessions.find { it.id == id } ?: throw StubError(404, "That class isn't on the schedule.")
        if (membership(a)?.state != "active") throw StubError(403, "Your membership doesn't include classes.")
        if (mine(s, a) != null) throw StubError(409, "You're already booked into this class.")
        if (s.capacity != null && taken(s) >= s.capacity) throw StubError(409, "This class is full.")
        val b = Booking(nextId++, a.member.id, s.id).also { bookings += it }
        return encode(BookingActionResponse.serializer(), BookingActionResponse("You're booked into ${s.name}.", bookingOf(b)))
    }

    private fun cancel(a: Account, id: Long?): JsonElement {
        val b = bookings.find { it.id == id && it.memberId == a.member.id } ?: throw StubError(404, "No such booking.")
        if (b.status != "booked") throw StubError(409, "This booking is already cancelled.")
        b.status = "cancelled"
        return encode(BookingActionResponse.serializer(), BookingActionResponse("Your booking is cancelled.", bookingOf(b)))
    }

    private fun locationOf(l: Loc, a: Account): GymLocation {
        val inside = visits.count { it.loc == l && it.out == null }
        val hours = buildJsonObject { put("weekdays", "06:00-22:00"); put("weekends", "08:00-20:00") }
        return GymLocation(
            l.id, l.name, l.address, a.member.homeLocation?.id == l.id,
            Occupancy(inside, l.capacity, l.capacity?.let { inside * 100 / it }), hours,
        )
    }

    private fun iso(t: ZonedDateTime) = t.toOffsetDateTime().toString()
}
