/*
 * Wraps stock endpoints as suspend functions that each make one call to the shared ApiClient's
 * request with an HTTP method, a relative path, an optional query map or JSON body, and a response
 * serializer. Results come back in three shapes: plain objects for auth, lookup, movement and
 * receive calls; Page wrappers for the paged lists; and DataEnvelope wrappers whose data field is
 * unwrapped before returning. Bodies are either built by hand with buildJsonObject or encoded from
 * typed requests through the client's own Json instance. The class keeps no state besides the
 * client.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.zenmelor.core.common.DataEnvelope
import net.zenmelor.core.common.OkResponse
import net.zenmelor.core.common.Page
import net.zenmelor.core.net.ApiClient

/** Client for the stock API, built on ApiClient. */
class StockApi(private val client: ApiClient) {

    companion object { const val BASE_URL = "https://stock-host.example/inventory/api/v1" }

    /**
     * Credentials go in the JSON body with the snake_case key device_name, and the auth response
     * is decoded directly, not through a DataEnvelope.
     */
    suspend fun login(email: String, password: String, deviceName: String): StockAuthResponse =
        client.request("POST", "login", body = buildJsonObject {
            put("email", email); put("password", password); put("device_name", deviceName)
        }, serializer = StockAuthResponse.serializer())

    /**
     * Needs only a device name, yet yields the same auth response type as login.
     */
    suspend fun demo(deviceName: String): StockAuthResponse =
        client.request("POST", "demo",
            body = buildJsonObject { put("device_name", deviceName) },
            serializer = StockAuthResponse.serializer())

    suspend fun logout(): OkResponse =
        client.request("POST", "logout", serializer = OkResponse.serializer())

    /**
     * The server wraps the profile in a DataEnvelope, so the trailing data returns just the inner
     * StockMe.
     */
    suspend fun me(): StockMe =
        client.request("GET", "me",
            serializer = DataEnvelope.serializer(StockMe.serializer())).data

    suspend fun locations(): List<StockLocation> =
        client.request("GET", "locations",
            serializer = DataEnvelope.serializer(ListSerializer(StockLocation.serializer()))).data

    suspend fun lookup(code: String): LookupResponse =
        client.request("GET", "lookup",
            query = mapOf("code" to code), serializer = LookupResponse.serializer())

    /**
     * A blank or whitespace-only search such as "  " is turned into null by takeIf, while page and
     * perPage default to 1 and 20.
     */
    suspend fun items(q: String? = null, page: Int = 1, perPage: Int = 20): Page<Item> =
        client.request("GET", "items",
            query = mapOf("q" to q?.takeIf { it.isNotBlank() }, "page" to page, "per_page" to perPage),
            serializer = Page.serializer(Item.serializer()))

    suspend fun item(id: Long): ItemDetail =
        client.request("GET", "items/$id",
            serializer = DataEnvelope.serializer(ItemDetail.serializer())).data

    /**
     * Encoding through client.json gives the body the same serialization settings the client uses
     * for responses.
     */
    suspend fun postMovements(req: MovementRequest): MovementsResponse =
        client.request("POST", "movements",
            body = client.json.encodeToJsonElement(MovementRequest.serializer(), req),
            serializer = MovementsResponse.serializer())

    suspend fun purchaseOrders(page: Int = 1, perPage: Int = 20): Page<PurchaseOrder> =
        client.request("GET", "purchase-orders",
            query = mapOf("page" to page, "per_page" to perPage),
            serializer = Page.serializer(PurchaseOrder.serializer()))

    suspend fun purchaseOrder(id: Long): PurchaseOrderDetail =
        client.request("GET", "purchase-orders/$id",
            serializer = DataEnvelope.serializer(PurchaseOrderDetail.serializer())).data

    suspend fun receive(id: Long, lines: List<ReceiveLine>): ReceiveResponse =
        client.request("POST", "purchase-orders/$id/receive", body = buildJsonObject {
            put("lines", client.json.encodeToJsonElement(
                ListSerializer(ReceiveLine.serializer()), lines))
        }, serializer = ReceiveResponse.serializer())

    suspend fun orders(page: Int = 1, perPage: Int = 20): Page<PickOrder> =
        client.request("GET", "orders",
            query = mapOf("page" to page, "per_page" to perPage),
            serializer = Page.serializer(PickOrder.serializer()))

    suspend fun order(id: Long): PickOrderDetail =
        client.request("GET", "orders/$id",
            serializer = DataEnvelope.serializer(PickOrderDetail.serializer())).data
}
