/*
 * StayApi maps each hotel endpoint onto a suspend call to the shared ApiClient, giving an HTTP
 * method, a relative path and, where needed, a query map or JSON body. Read calls decode a
 * DataEnvelope and return only its data, while booking, lookup and demo return a
 * StayTokenResponse. forStay builds a separate StayApi around the client returned by withToken for
 * stay-scoped calls.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.zenmelor.core.common.DataEnvelope
import net.zenmelor.core.net.ApiClient

/** Client for the hotel's property, booking and stay endpoints. */
class StayApi(private val client: ApiClient) {
    companion object {
        const val BASE_URL = "https://stay-service.example/hotel/api/v1"
    }

    // Returns an API instance whose client is authenticated with the given stay token.
    fun forStay(stayToken: String) = StayApi(client.withToken(stayToken, false))

    /**
     * The response is decoded as a DataEnvelope, and only its data payload is returned to the
     * caller.
     */
    suspend fun property(): Property = client.request<DataEnvelope<Property>>("GET", "property").data

    suspend fun roomTypes(): List<RoomType> =
        client.request<DataEnvelope<List<RoomType>>>("GET", "room-types").data

    /**
     * If no counts are given, this asks for two adults and no children; the date strings go into
     * the query unchanged.
     */
    suspend fun availability(
        arrival: String,
        departure: String,
        adults: Int = 2,
        children: Int = 0,
    ): Availability = client.request<DataEnvelope<Availability>>(
        "GET", "availability",
        query = mapOf("arrival" to arrival, "departure" to departure, "adults" to adults, "children" to children),
    ).data

    /**
     * The body is serialized with the client's own json instance, so that instance's settings
     * shape the request.
     */
    suspend fun book(req: BookingRequest): StayTokenResponse =
        client.request("POST", "bookings", body = client.json.encodeToJsonElement(BookingRequest.serializer(), req))

    suspend fun lookup(code: String, lastName: String): StayTokenResponse =
        client.request("POST", "stays/lookup", body = buildJsonObject {
            put("code", code)
            put("last_name", lastName)
        })

    /**
     * This POST sends no body and, like book and lookup, decodes a StayTokenResponse.
     */
    suspend fun demo(): StayTokenResponse = client.request("POST", "demo")

    suspend fun stay(): Stay = client.request<DataEnvelope<Stay>>("GET", "stay").data

    suspend fun checkInOnline(req: CheckInOnlineRequest): StayActionResponse = client.request(
        "POST", "stay/check-in-online",
        body = client.json.encodeToJsonElement(CheckInOnlineRequest.serializer(), req),
    )

    /**
     * This POST carries no body; the stay is identified only by the client's token.
     */
    suspend fun collectRoom(): StayActionResponse = client.request("POST", "stay/collect-room")

    suspend fun sendRequest(message: String): StayActionResponse = client.request(
        "POST", "stay/requests",
        body = buildJsonObject { put("message", message) },
    )

    suspend fun checkOut(): StayActionResponse = client.request("POST", "stay/check-out")

    /**
     * Like check-out, this sends a POST with no body and decodes a StayActionResponse.
     */
    suspend fun cancel(): StayActionResponse = client.request("POST", "stay/cancel")
}
