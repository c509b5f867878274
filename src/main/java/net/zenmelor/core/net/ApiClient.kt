/*
 * Sends JSON requests over HttpURLConnection on the IO dispatcher and turns every outcome into a
 * decoded value or an ApiException. request builds the address in url, does the exchange in send,
 * maps any non-2xx answer through errorOf and decodes 2xx bodies with the shared lenient Json. The
 * token lambda is called inside send, once per request. A 401 also emits
 * SessionEvents.Unauthorized unless the client was built with reportUnauthorized false, which
 * withToken lets callers choose.
 */
package net.zenmelor.core.net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.serializer
import net.zenmelor.core.auth.SessionEvents

/**
 * JSON-over-HTTP client for one API base. [token] is read at each request, so a client built once
 * follows later sign-ins. With [reportUnauthorized], a 401 is also sent to [SessionEvents].
 */
class ApiClient(
    private val baseUrl: String,
    private val reportUnauthorized: Boolean = true,
    private val token: () -> String?,
) {
    /**
     * The same instance decodes answers, ignoring unknown keys, and encodes request bodies in
     * send.
     */
    val json: Json = ApiJson.lenient

    /** A client on the same base that sends [token] instead. */
    fun withToken(token: String?, reportUnauthorized: Boolean): ApiClient =
        ApiClient(baseUrl, reportUnauthorized) { token }

    /**
     * Resolves serializer<T>() at the call site, so callers write request<DataEnvelope<User>>(...)
     * or let the expected type fix T.
     */
    suspend inline fun <reified T> request(
        method: String,
        path: String,
        query: Map<String, Any?> = emptyMap(),
        body: JsonElement? = null,
    ): T = request(method, path, query, body, serializer<T>())

    /**
     * Sends [body] as JSON to [path] (relative to the base) with the non-null [query] values and
     * decodes the answer with [serializer]; any failure is thrown as [ApiException].
     */
    suspend fun <T> request(
        method: String,
        path: String,
        query: Map<String, Any?> = emptyMap(),
        body: JsonElement? = null,
        serializer: KSerializer<T>,
    ): T = withContext(Dispatchers.IO) {
        // url() runs inside the try, so a MalformedURLException, which is an IOException, also
        // ends as Network, like connection errors and timeouts.
        val (status, text) = try {
            send(method, url(path, query), body)
        } catch (e: IOException) {
            throw ApiException(ApiError.Network(e.message))
        }
        // A 204 with no body passes this check, but decoding the empty text then fails and becomes
        // Server.
        if (status !in 200..299) throw ApiException(errorOf(status, text))
        try {
            json.decodeFromString(serializer, text)
        } catch (e: SerializationException) {
            // Both catches keep the real status, for example 200. The message is non-null, so
            // userMessage shows it and not the generic fallback.
            throw ApiException(ApiError.Server(status, "The server sent an answer this app can't read."))
        } catch (e: IllegalArgumentException) {
            throw ApiException(ApiError.Server(status, "The server sent an answer this app can't read."))
        }
    }

    private fun url(path: String, query: Map<String, Any?>): URL {
        // Null values are dropped and the rest are form-encoded: mapOf("page" to 1, "q" to null)
        // gives "page=1", and a q of "a b" gives "q=a+b".
        val params = query.filterValues { it != null }.entries.joinToString("&") { (k, v) ->
            URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v.toString(), "UTF-8")
        }
        // Trimming both sides leaves exactly one slash: a base of "api/" and a path of "/me" give
        // "api/me".
        val base = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        // No "?" is added when the map was empty or every value was null.
        return URL(if (params.isEmpty()) base else "$base?$params")
    }

    private fun send(method: String, url: URL, body: JsonElement?): Pair<Int, String> {
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            // Going over 15 s to connect or 30 s to read throws SocketTimeoutException, which
            // request reports as Network.
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.setRequestProperty("Accept", "application/json")
            // With a null token, no Authorization header is sent.
            token()?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            // doOutput must be set before outputStream is used. The body is written as UTF-8
            // bytes.
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(json.encodeToString(JsonElement.serializer(), body).toByteArray()) }
            }
            // Reading responseCode performs the exchange and can throw IOException.
            val status = conn.responseCode
            // Error answers carry their body on errorStream. errorStream may be null, and then the
            // text is "".
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            return status to (stream?.use { it.readBytes().decodeToString() } ?: "")
        } finally {
            // In finally, so the connection is released on success and on every exception.
            conn.disconnect()
        }
    }

    /** Maps a failed answer, reading Laravel-style `message` and `errors` when the body has them. */
    private fun errorOf(status: Int, text: String): ApiError {
        // A body that is not JSON, or is JSON but not an object, such as an HTML page or an array,
        // gives null here instead of throwing.
        val obj = runCatching { json.parseToJsonElement(text) as? JsonObject }.getOrNull()
        val message = (obj?.get("message") as? JsonPrimitive)?.contentOrNull
        return when (status) {
            401 -> {
                // This fires while mapping, before request throws the exception to the caller.
                if (reportUnauthorized) SessionEvents.emit(SessionEvents.Event.Unauthorized)
                ApiError.Unauthorized(message)
            }
            403 -> ApiError.Forbidden(message)
            404 -> ApiError.NotFound(message)
            // Each field becomes a list of strings. An array keeps its string items, a single
            // value becomes one item, anything else is empty. For example, {"body":["Too
            // long"],"name":"Required"} gives body=[Too long] and name=[Required].
            422 -> ApiError.Validation(
                message,
                (obj?.get("errors") as? JsonObject).orEmpty().mapValues { (_, v) ->
                    (v as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                        ?: listOfNotNull((v as? JsonPrimitive)?.contentOrNull)
                },
            )
            else -> ApiError.Server(status, message)
        }
    }
}
