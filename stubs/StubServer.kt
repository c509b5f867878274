// Stand-in for the servers this project talks to (social, check-in, hotel stay, stock), which
// can't be had here. One in-memory HTTP server on 127.0.0.1 at a free port; each API lives under
// its own path prefix and keeps its own store. Compiled with the tests.
package net.zenmelor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import net.zenmelor.core.common.Amount
import net.zenmelor.core.common.Page
import net.zenmelor.core.common.PageMeta

/** Starts serving at once; [close] stops it. */
class StubServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val apis = mutableMapOf<String, StubApi>()

    /** Stand-in for the social API under /social/api/v1. */
    val social = register(SOCIAL, SocialStub())
    val checkin = register(CHECKIN, CheckinStub())
    val stay = register(STAY, StayStub())
    val stock = register(STOCK, StockStub())

    init {
        server.start()
    }

    val port: Int get() = server.address.port

    /** The base URL of the API served under [prefix], e.g. [SOCIAL]. */
    fun baseUrl(prefix: String) = "http://127.0.0.1:$port$prefix"

    private fun <T : StubApi> register(prefix: String, api: T): T {
        apis[prefix] = api
        server.createContext("$prefix/") { ex -> serve(ex, prefix, api) }
        return api
    }

    private fun serve(ex: HttpExchange, prefix: String, api: StubApi) {
        val (status, body) = try {
            val text = ex.requestBody.readBytes().decodeToString()
            val req = StubRequest(
                method = ex.requestMethod,
                path = ex.requestURI.path.removePrefix("$prefix/").split('/').filter { it.isNotEmpty() },
                query = parseQuery(ex.requestURI.rawQuery),
                body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text) as JsonObject,
                token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim(),
            )
            200 to synchronized(api) { api.handle(req) }
        } catch (e: StubError) {
            e.status to buildJsonObject {
                put("message", e.message)
                if (e.errors.isNotEmpty()) {
                    put("errors", buildJsonObject {
                        e.errors.forEach { (field, msg) -> put(field, buildJsonArray { add(JsonPrimitive(msg)) }) }
                    })
                }
            }
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    override fun close() = server.stop(0)

    companion object {
        const val SOCIAL = "/social/api/v1"
        const val CHECKIN = "/checkin/api/v1"
        const val STAY = "/hotel/api/v1"
        const val STOCK = "/inventory/api/v1"
    }
}

/** One API's routes and store; calls are serialised by the server. */
interface StubApi {
    fun handle(req: StubRequest): JsonElement
}

class StubRequest(
    val method: String,
    val path: List<String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val token: String?,
) {
    /** Whether this is [method] on a path of the given shape; `*` matches any one segment. */
    fun matches(method: String, vararg shape: String): Boolean =
        this.method == method && path.size == shape.size && shape.indices.all { shape[it] == "*" || shape[it] == path[it] }

    fun str(key: String): String? = (body[key] as? JsonPrimitive)?.contentOrNull

    fun int(key: String, default: Int): Int = query[key]?.toIntOrNull() ?: default
}

/** Answered as `{ message, errors }` with [status]. */
class StubError(val status: Int, override val message: String, val errors: Map<String, String> = emptyMap()) : Exception(message)

/** How the stand-ins write their answers: every field, nulls included. */
val stubJson = Json { encodeDefaults = true; ignoreUnknownKeys = true }

fun <T> encode(serializer: KSerializer<T>, value: T): JsonElement = stubJson.encodeToJsonElement(serializer, value)

/** `{ "data": value }`. */
fun <T> data(serializer: KSerializer<T>, value: T): JsonElement = JsonObject(mapOf("data" to encode(serializer, value)))

/** Page [page] of [all], [per] to a page, in the shape Page reads. */
fun <T> page(serializer: KSerializer<T>, all: List<T>, page: Int, per: Int): JsonElement {
    val last = maxOf(1, (all.size + per - 1) / per)
    val slice = all.drop((page - 1).coerceAtLeast(0) * per).take(per)
    return encode(Page.serializer(serializer), Page(slice, PageMeta(page, last)))
}

fun <T> list(serializer: KSerializer<T>, values: List<T>): JsonElement = data(ListSerializer(serializer), values)

/** A request body read as a model; a body that doesn't fit is refused with 422. */
fun <T> body(serializer: KSerializer<T>, json: JsonElement): T = try {
    stubJson.decodeFromJsonElement(serializer, json)
} catch (e: IllegalArgumentException) {
    throw StubError(422, "The request is missing fields.")
}

/** A 422 naming the one [field] at fault. */
fun invalid(field: String, message: String) = StubError(422, message, mapOf(field to message))

/** [cents] in euros, as the stand-ins' currency. */
fun money(cents: Long) = Amount(cents, "€%d.%02d".format(cents / 100, cents % 100))
