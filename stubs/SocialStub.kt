// Stand-in for the social API server (served by StubServer under /social/api/v1): users, posts,
// comments, reactions, follows, search, conversations and notifications, held in memory and
// seeded on start and on reset().
package net.zenmelor.stubs

import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonElement
import net.zenmelor.core.common.OkResponse
import net.zenmelor.core.social.Comment
import net.zenmelor.core.social.Conversation
import net.zenmelor.core.social.FollowResponse
import net.zenmelor.core.social.FollowState
import net.zenmelor.core.social.Hashtag
import net.zenmelor.core.social.Message
import net.zenmelor.core.social.Notification
import net.zenmelor.core.social.Post
import net.zenmelor.core.social.PostCounts
import net.zenmelor.core.social.PostDetail
import net.zenmelor.core.social.ReactResponse
import net.zenmelor.core.social.SearchResponse
import net.zenmelor.core.social.SentMessage
import net.zenmelor.core.social.TokenResponse
import net.zenmelor.core.social.User

class SocialStub : StubApi {
    private class U(val id: Long, val name: String, val handle: String, val verified: Boolean, val type: String, val private: Boolean, val bio: String?, val joined: Instant)
    private class P(val id: Long, val author: Long, val body: String, val visibility: String, val at: Instant)
    private class C(val id: Long, val post: Long, val author: Long, val body: String, val at: Instant)
    private class Convo(val id: Long, val title: String?, val members: List<Long>)
    private class M(val id: Long, val convo: Long, val sender: Long, val body: String, val at: Instant)
    private class N(val id: Long, val user: Long, val actor: Long, val text: String, val at: Instant)
    private class Grant(val user: Long, val abilities: List<String>)

    private val users = mutableListOf<U>()
    private val posts = mutableListOf<P>()
    private val comments = mutableListOf<C>()
    private val convos = mutableListOf<Convo>()
    private val messages = mutableListOf<M>()
    private val notes = mutableListOf<N>()
    /** (follower, followee). */
    private val follows = mutableSetOf<Pair<Long, Long>>()
    private val requests = mutableSetOf<Pair<Long, Long>>()
    /** (post, user) to reaction type. */
    private val reactions = mutableMapOf<Pair<Long, Long>, String>()
    private val tokens = mutableMapOf<String, Grant>()
    private var nextId = 1000L
    private var issued = 0

    init {
        seed()
    }

    /** Forgets every issued token and change, and restores the seed: the demo being reset. */
    @Synchronized
    fun reset() = seed()

    private fun seed() {
        listOf(users, posts, comments, convos, messages, notes).forEach { it.clear() }
        follows.clear(); requests.clear(); reactions.clear(); tokens.clear()
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        fun ago(minutes: Long) = now.minus(minutes, ChronoUnit.MINUTES)
        users += U(1, "Dana Demo", "dana", false, "personal", false, "Trying things out.", ago(60L * 24 * 200))
        users += U(2, "Ana Reyes", "ana", true, "personal", false, "Coffee, code and long walks.", ago(60L * 24 * 400))
        users += U(3, "Ben Okafor", "ben", false, "personal", false, null, ago(60L * 24 * 300))
        users += U(4, "Cleo Marsh", "cleo", false, "personal", true, "Friends only.", ago(60L * 24 * 100))
        users += U(5, "Dev Patel", "dev", false, "business", false, "Roastery in town.", ago(60L * 24 * 50))
        follows += listOf(1L to 2L, 1L to 3L, 2L to 1L, 2L to 5L, 3L to 2L, 4L to 2L)
        tokens["seed-writer-ana"] = Grant(2, listOf("read", "write"))
        tokens["seed-reader-ben"] = Grant(3, listOf("read"))
        val bodies = listOf(
            "Morning brew is ready #coffee", "Shipped a small fix today #kotlin", "Trail was muddy but worth it #hiking",
            "Golden hour by the river #photography", "New beans from the roastery #coffee #roastery",
            "Coroutines finally clicked for me #kotlin", "Summit selfie, no filter #hiking #photography",
        )
        val authors = listOf(2L, 3L, 5L, 4L, 1L, 2L, 3L)
        for (i in 0 until 35) {
            val visibility = when (i % 9) { 4 -> "followers"; 8 -> "private"; else -> "public" }
            posts += P(35L - i, authors[i % authors.size], "${bodies[i % bodies.size]} (${35 - i})", visibility, ago(i * 90L + 5))
        }
        for (i in 1..25) comments += C(i.toLong(), 35, if (i % 2 == 0) 3 else 1, "Comment number $i", ago(300L - i))
        comments += C(26, 34, 2, "Nice one!", ago(100))
        for ((i, p) in posts.take(12).withIndex()) if (i % 2 == 0) reactions[p.id to 3L] = "like"
        reactions[35L to 4L] = "love"
        convos += Convo(1, null, listOf(1, 2))
        convos += Convo(2, "Weekend hike", listOf(1, 2, 3))
        convos += Convo(3, null, listOf(1, 3))
        for (i in 1..70) messages += M(i.toLong(), 1, if (i % 3 == 0) 1 else 2, "Message $i", ago(2000L - i * 10))
        for (i in 1..5) messages += M(100L + i, 2, listOf(1L, 2L, 3L)[i % 3], "Hike plan $i", ago(3000L - i))
        messages += M(201, 3, 3, "See you tomorrow", ago(4000))
        for (i in 1..25) {
            val actor = listOf(2L, 3L, 5L)[i % 3]
            val text = listOf("liked your post", "commented on your post", "started following you")[i % 3]
            notes += N(i.toLong(), 1, actor, "${name(actor)} $text", ago(i * 45L))
        }
        notes += N(26, 2, 1, "Dana Demo started following you", ago(30))
        nextId = 1000
    }

    private fun name(id: Long) = users.first { it.id == id }.name

    override fun handle(req: StubRequest): JsonElement {
        if (req.matches("POST", "demo")) {
            val token = "demo-${++issued}-${System.nanoTime()}"
            tokens[token] = Grant(1, listOf("read", "write"))
            return encode(TokenResponse.serializer(), TokenResponse(token, user(1, 1), tokens[token]!!.abilities))
        }
        val grant = req.token?.let { tokens[it] } ?: throw StubError(401, "Unauthenticated.")
        val me = grant.user
        fun write() {
            if ("write" !in grant.abilities) throw StubError(403, "This token may only read.")
        }
        val p = req.path
        return when {
            req.matches("GET", "me") -> data(User.serializer(), user(me, me))
            req.matches("GET", "users", "*") -> data(User.serializer(), user(byHandle(p[1]).id, me))
            req.matches("GET", "users", "*", "posts") -> {
                val u = byHandle(p[1])
                if (u.private && u.id != me && (me to u.id) !in follows) throw StubError(403, "This profile is private.")
                page(Post.serializer(), visible(me).filter { it.author == u.id }.map { post(it, me) }, req.int("page", 1), 10)
            }
            req.matches("POST", "users", "*", "follow") -> { write(); follow(me, byHandle(p[1])) }
            req.matches("GET", "feed", "following") -> page(Post.serializer(), visible(me).filter { it.author == me || (me to it.author) in follows }.map { post(it, me) }, req.int("page", 1), 10)
            req.matches("GET", "feed", "discover") -> page(Post.serializer(), posts.filter { it.author != me && it.visibility == "public" }.map { post(it, me) }, req.int("page", 1), 10)
            req.matches("POST", "posts") -> { write(); create(me, req) }
            req.matches("DELETE", "posts", "*") -> {
                write()
                val post = postFor(p[1], me)
                if (post.author != me) throw StubError(403, "You can only delete your own posts.")
                posts.remove(post); comments.removeAll { it.post == post.id }; reactions.keys.removeAll { it.first == post.id }
                encode(OkResponse.serializer(), OkResponse(true))
            }
            req.matches("GET", "posts", "*") -> {
                val post = post(postFor(p[1], me), me)
                val first = commentsOf(post.id).take(20)
                data(PostDetail.serializer(), PostDetail(post.id, post.author, post.body, post.visibility, post.createdAt, post.myReaction, post.counts, first))
            }
            req.matches("GET", "posts", "*", "comments") ->
                page(Comment.serializer(), commentsOf(postFor(p[1], me).id), req.int("page", 1), req.int("per_page", 20))
            req.matches("POST", "posts", "*", "comments") -> {
                write()
                val post = postFor(p[1], me)
                val body = bodyOf(req, 500)
                val c = C(nextId++, post.id, me, body, Instant.now())
                comments += c
                data(Comment.serializer(), comment(c, me))
            }
            req.matches("POST", "posts", "*", "react") -> {
                write()
                val post = postFor(p[1], me)
                val type = req.str("type")
                if (type !in REACTIONS) throw StubError(422, "Unknown reaction.", mapOf("type" to "Pick one of ${REACTIONS.joinToString()}."))
                if (reactions[post.id to me] == type) reactions.remove(post.id to me) else reactions[post.id to me] = type!!
                encode(ReactResponse.serializer(), ReactResponse(reactions[post.id to me], reactions.keys.count { it.first == post.id }))
            }
            req.matches("GET", "search") -> search(me, req.query["q"].orEmpty().trim().lowercase())
            req.matches("GET", "conversations") -> {
                val mine = convos.filter { me in it.members }.sortedByDescending { c -> messages.filter { it.convo == c.id }.maxOf { it.at } }
                page(Conversation.serializer(), mine.map { c ->
                    Conversation(c.id, c.title ?: name(c.members.first { it != me }), if (c.members.size > 2) "group" else "direct", messages.last { it.convo == c.id }.body)
                }, req.int("page", 1), 20)
            }
            req.matches("GET", "conversations", "*", "messages") -> {
                val c = convoFor(p[1], me)
                page(Message.serializer(), messages.filter { it.convo == c.id }.map { message(it, me) }, req.int("page", 1), req.int("per_page", 30))
            }
            req.matches("POST", "conversations", "*", "messages") -> {
                write()
                val c = convoFor(p[1], me)
                val m = M(nextId++, c.id, me, bodyOf(req, 2000), Instant.now())
                messages += m
                data(SentMessage.serializer(), SentMessage(m.id, m.body, m.at.toString()))
            }
            req.matches("GET", "notifications") -> page(
                Notification.serializer(),
                notes.filter { it.user == me }.sortedByDescending { it.at }.map { Notification(it.id, user(it.actor, me), it.text, it.at.toString()) },
                req.int("page", 1), 20,
            )
            else -> throw StubError(404, "No such endpoint.")
        }
    }

    private fun byHandle(handle: String) = users.firstOrNull { it.handle.equals(handle, ignoreCase = true) }
        ?: throw StubError(404, "No user with that handle.")

    /** Posts [viewer] may see, newest first. */
    private fun visible(viewer: Long) = posts.filter {
        it.author == viewer || it.visibility == "public" || (it.visibility == "followers" && (viewer to it.author) in follows)
    }.sortedByDescending { it.at }

    private fun postFor(id: String, viewer: Long) = visible(viewer).firstOrNull { it.id == id.toLongOrNull() }
        ?: throw StubError(404, "That post is gone.")

    private fun convoFor(id: String, viewer: Long) = convos.firstOrNull { it.id == id.toLongOrNull() && viewer in it.members }
        ?: throw StubError(404, "No such conversation.")

    private fun commentsOf(post: Long) = comments.filter { it.post == post }.sortedBy { it.id }.map { comment(it, 0) }

    private fun bodyOf(req: StubRequest, max: Int): String {
        val body = req.str("body").orEmpty().trim()
        if (body.isEmpty()) throw StubError(422, "The body field is required.", mapOf("body" to "Write something first."))
        if (body.length > max) throw StubError(422, "The body is too long.", mapOf("body" to "Keep it under $max characters."))
        return body
    }

    private fun create(me: Long, req: StubRequest): JsonElement {
        val body = bodyOf(req, 500)
        val visibility = req.str("visibility") ?: "public"
        if (visibility !in listOf("public", "followers", "private")) {
            throw StubError(422, "Unknown visibility.", mapOf("visibility" to "Pick public, followers or private."))
        }
        val p = P(nextId++, me, body, visibility, Instant.now())
        posts += p
        return data(Post.serializer(), post(p, me))
    }

    private fun follow(me: Long, target: U): JsonElement {
        if (target.id == me) throw StubError(422, "You can't follow yourself.")
        val edge = me to target.id
        val state = when {
            follows.remove(edge) || requests.remove(edge) -> FollowState.None
            target.private -> FollowState.Requested.also { requests += edge }
            else -> FollowState.Following.also { follows += edge }
        }
        return encode(FollowResponse.serializer(), FollowResponse(state, follows.count { it.second == target.id }))
    }

    private fun search(me: Long, q: String): JsonElement {
        if (q.isEmpty()) return encode(SearchResponse.serializer(), SearchResponse(emptyList(), emptyList(), emptyList()))
        val term = q.removePrefix("#")
        val tagged = visible(me).map { it to TAG.findAll(it.body.lowercase()).map { m -> m.groupValues[1] }.toSet() }
        val tags = tagged.flatMap { it.second }.toSet().filter { it.contains(term) }.sorted()
            .map { t -> Hashtag(t, tagged.count { t in it.second }) }
        val people = if (q.startsWith("#")) emptyList() else users.filter { it.name.lowercase().contains(q) || it.handle.contains(q) }
        val found = tagged.filter { (post, postTags) -> if (q.startsWith("#")) term in postTags else post.body.lowercase().contains(q) }
        return encode(SearchResponse.serializer(), SearchResponse(
            people.map { user(it.id, me) }, tags.take(20), found.take(20).map { post(it.first, me) },
        ))
    }

    private fun user(id: Long, viewer: Long): User {
        val u = users.first { it.id == id }
        return User(
            id = u.id, name = u.name, handle = u.handle, avatar = null, verified = u.verified, accountType = u.type,
            url = "https://social.invalid/@${u.handle}", bio = u.bio,
            followersCount = follows.count { it.second == id }, followingCount = follows.count { it.first == id },
            postsCount = posts.count { it.author == id }, joinedAt = u.joined.toString(),
            isMe = id == viewer, isPrivate = u.private, isFollowing = (viewer to id) in follows,
            followRequested = (viewer to id) in requests,
        )
    }

    private fun post(p: P, viewer: Long) = Post(
        p.id, user(p.author, viewer), p.body, p.visibility, p.at.toString(), reactions[p.id to viewer],
        PostCounts(reactions.keys.count { it.first == p.id }, comments.count { it.post == p.id }),
    )

    private fun comment(c: C, viewer: Long) = Comment(c.id, user(c.author, viewer), c.body, c.at.toString())

    private fun message(m: M, viewer: Long) = Message(m.id, m.body, "text", user(m.sender, viewer), emptyList(), m.at.toString())

    private companion object {
        val REACTIONS = listOf("like", "love", "haha", "wow", "sad", "angry")
        val TAG = Regex("#(\\w+)")
    }
}
