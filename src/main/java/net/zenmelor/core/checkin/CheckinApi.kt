/*
 * Wraps each check-in endpoint as a suspend call on the injected ApiClient, passing an HTTP
 * method, a relative path, and an optional JSON body or query map. Three sign-in methods return a
 * CheckinAuthResponse, while me, pass, bookings and locations unwrap the data field of a
 * DataEnvelope. Visits, classes and the booking actions return the decoded body as is. No state is
 * kept beyond the client.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.zenmelor.core.common.DataEnvelope
import net.zenmelor.core.common.OkResponse
import net.zenmelor.core.common.Page
import net.zenmelor.core.net.ApiClient

/**
 * Check-in REST API client.
 */
class CheckinApi(private val client: ApiClient) {

    /**
     * Sends the email and code to the same login path as loginWithPass, so only the body keys tell
     * the two apart.
     */
    suspend fun login(email: String, code: String, deviceName: String): CheckinAuthResponse =
        client.request("POST", "login", body = buildJsonObject {
            put("email", email)
            put("code", code)
            put("device_name", deviceName)
        })

    suspend fun loginWithPass(passToken: String, deviceName: String): CheckinAuthResponse =
        client.request("POST", "login", body = buildJsonObject {
            put("pass_token", passToken)
            put("device_name", deviceName)
        })

    suspend fun demo(deviceName: String): CheckinAuthResponse =
        client.request("POST", "demo", body = buildJsonObject {
            put("device_name", deviceName)
        })

    suspend fun logout(): OkResponse = client.request("POST", "logout")

    suspend fun me(): CheckinMe = client.request<DataEnvelope<CheckinMe>>("GET", "me").data

    suspend fun pass(): Pass = client.request<DataEnvelope<Pass>>("GET", "pass").data

    /**
     * With the defaults the query is page=1 and per_page=20.
     */
    suspend fun visits(page: Int = 1, perPage: Int = 20): Page<Visit> =
        client.request("GET", "visits", query = mapOf("page" to page, "per_page" to perPage))

    suspend fun classes(): ClassesResponse = client.request("GET", "classes")

    suspend fun bookings(): List<ClassBooking> =
        client.request<DataEnvelope<List<ClassBooking>>>("GET", "bookings").data

    /**
     * The id goes straight into the path, so session 42 posts to classes/42/book.
     */
    suspend fun book(sessionId: Long): BookingActionResponse =
        client.request("POST", "classes/$sessionId/book")

    suspend fun cancelBooking(bookingId: Long): BookingActionResponse =
        client.request("POST", "bookings/$bookingId/cancel")

    suspend fun locations(): List<GymLocation> =
        client.request<DataEnvelope<List<GymLocation>>>("GET", "locations").data

    companion object {
        const val BASE_URL: String = "https://gym-app.example/checkin/api/v1"
    }
}
