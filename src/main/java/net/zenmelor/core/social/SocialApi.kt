/*
 * Maps each social endpoint to one suspend call on the given ApiClient, which supplies the token,
 * URL building, error mapping and decoding. Calls that answer with one object unwrap DataEnvelope
 * through .data. List calls return the whole Page, meta included. A few return the bare answer.
 * Request bodies are JSON objects built with buildJsonObject, and every failure reaches callers as
 * the client's ApiException.
 */
package net.zenmelor.core.social

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.zenmelor.core.common.DataEnvelope
import net.zenmelor.core.common.OkResponse
import net.zenmelor.core.common.Page
import net.zenmelor.core.net.ApiClient

/** Social REST API client. */
class SocialApi(private val client: ApiClient) {

    /**
     * Answers with a bare TokenResponse. This call only returns the token: nothing here stores it
     * or changes the client's token.
     */
    suspend fun demoToken(deviceName: String): TokenResponse =
        client.request("POST", "demo", body = buildJsonObject { put("device_name", deviceName) })

    suspend fun me(): User = client.request<DataEnvelope<User>>("GET", "me").data

    suspend fun user(handle: String): User = client.request<DataEnvelope<User>>("GET", "users/$handle").data

    /**
     * Pages count from 1. Comparing meta.page with meta.lastPage tells whether another page
     * exists.
     */
    suspend fun userPosts(handle: String, page: Int = 1): Page<Post> =
        client.request("GET", "users/$handle/posts", query = mapOf("page" to page))

    /** Follows, or undoes a follow or a request, whichever the current state calls for. */
    suspend fun follow(handle: String): FollowResponse = client.request("POST", "users/$handle/follow")

    /** [tab] is "following" or "discover". */
    suspend fun feed(tab: String, page: Int = 1): Page<Post> =
        client.request("GET", "feed/$tab", query = mapOf("page" to page))

    suspend fun createPost(body: String, visibility: String): Post =
        client.request<DataEnvelope<Post>>("POST", "posts", body = buildJsonObject {
            put("body", body)
            put("visibility", visibility)
        }).data

    /**
     * A DELETE with no body, answered with OkResponse.
     */
    suspend fun deletePost(id: Long): OkResponse = client.request("DELETE", "posts/$id")

    suspend fun post(id: Long): PostDetail = client.request<DataEnvelope<PostDetail>>("GET", "posts/$id").data

    /**
     * page has no default here, so the caller picks it. per is sent as per_page.
     */
    suspend fun comments(id: Long, page: Int, per: Int = 20): Page<Comment> =
        client.request("GET", "posts/$id/comments", query = mapOf("page" to page, "per_page" to per))

    suspend fun addComment(id: Long, body: String): Comment =
        client.request<DataEnvelope<Comment>>("POST", "posts/$id/comments", body = buildJsonObject {
            put("body", body)
        }).data

    /** Sets [type] as the caller's reaction; the same type again clears it. */
    suspend fun react(postId: Long, type: String): ReactResponse =
        client.request("POST", "posts/$postId/react", body = buildJsonObject { put("type", type) })

    /**
     * q goes in the query string, form-encoded by the client.
     */
    suspend fun search(q: String): SearchResponse = client.request("GET", "search", query = mapOf("q" to q))

    suspend fun conversations(page: Int = 1): Page<Conversation> =
        client.request("GET", "conversations", query = mapOf("page" to page))

    /** Pages run oldest first, so the last page holds the newest messages. */
    suspend fun messages(id: Long, page: Int, per: Int = 30): Page<Message> =
        client.request("GET", "conversations/$id/messages", query = mapOf("page" to page, "per_page" to per))

    /**
     * The answer is a SentMessage, which has only id, body and time, not a full Message.
     */
    suspend fun sendMessage(id: Long, body: String): SentMessage =
        client.request<DataEnvelope<SentMessage>>("POST", "conversations/$id/messages", body = buildJsonObject {
            put("body", body)
        }).data

    /**
     * Same paging as the other list calls: the first page by default.
     */
    suspend fun notifications(page: Int = 1): Page<Notification> =
        client.request("GET", "notifications", query = mapOf("page" to page))
}
