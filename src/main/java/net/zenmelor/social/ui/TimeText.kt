/*
 * Turns ISO-8601 offset timestamps into display strings for the UI. Every formatter first goes
 * through parse, so null or unparseable input gives an empty string, or null from joined. Patterns
 * use Locale.US, and the zone is the system default, read on each call.
 */
package net.zenmelor.social.ui

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Date/time formatting helpers shared across the UI layer. */
object TimeText {
    private val monthDay = DateTimeFormatter.ofPattern("MMM d", Locale.US)
    private val monthDayYear = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
    private val monthYear = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)
    private val clock = DateTimeFormatter.ofPattern("h:mm a", Locale.US)

    fun parse(iso: String?): Instant? =
        iso?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }

    /** Relative timestamp: "now", "12m", "3h", "2d", then absolute. */
    fun relative(iso: String?, now: Instant = Instant.now()): String {
        val t = parse(iso) ?: return ""
        // A timestamp later than now gives negative seconds, so it shows as "now".
        val s = Duration.between(t, now).seconds
        return when {
            s < 60 -> "now"
            s < 3_600 -> "${s / 60}m"
            // Integer division truncates, so 7_500 seconds gives "2h".
            s < 86_400 -> "${s / 3_600}h"
            s < 604_800 -> "${s / 86_400}d"
            else -> {
                val zone = ZoneId.systemDefault()
                val zdt = t.atZone(zone)
                // The year is dropped only when the timestamp and now fall in the same calendar
                // year of the local zone.
                val sameYear = zdt.year == now.atZone(zone).year
                (if (sameYear) monthDay else monthDayYear).format(zdt)
            }
        }
    }

    /** "Joined May 2026" from an ISO timestamp. */
    fun joined(iso: String?): String? {
        val t = parse(iso) ?: return null
        return "Joined " + monthYear.format(t.atZone(ZoneId.systemDefault()))
    }

    /** "3:42 PM" today, else "May 3, 3:42 PM". */
    fun messageTime(iso: String?): String {
        val t = parse(iso) ?: return ""
        val zone = ZoneId.systemDefault()
        val zdt = t.atZone(zone)
        val today = Instant.now().atZone(zone).toLocalDate()
        // Only another local date gets a prefix, as in "May 3, 3:42 PM".
        val datePrefix = if (zdt.toLocalDate() == today) "" else monthDay.format(zdt) + ", "
        return datePrefix + clock.format(zdt)
    }
}
