package net.zenmelor.social.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.zenmelor.core.net.ApiException
import net.zenmelor.core.social.Post
import net.zenmelor.social.AppContainer

/**
 * Reaction handling with **optimistic UI**. [react] flips the state + count in
 * the bus instantly, then reconciles with the server (or reverts via a
 * [PostChange.Updated] broadcast of the original post on failure).
 */
class PostActions(private val c: AppContainer) {

    fun react(
        scope: CoroutineScope,
        post: Post,
        type: String,
        onError: (String) -> Unit,
    ) {
        // Emitted before the network call so every screen shows the tap at once.
        val optimistic = post.toggled(type)
        c.posts.emit(PostChange.Updated(optimistic))
        scope.launch {
            try {
                val r = c.api.react(post.id, type)
                // The server's reaction and count replace the optimistic guesses, fixing any drift
                // in the local delta.
                val reconciled = optimistic.copy(
                    myReaction = r.reaction,
                    counts = optimistic.counts.copy(reactions = r.reactionsCount),
                )
                c.posts.emit(PostChange.Updated(reconciled))
            } catch (e: ApiException) {
                // Roll back the optimistic change and report the error.
                c.posts.emit(PostChange.Updated(post))
                onError(c.describeWriteError(e.error))
            }
        }
    }
}
