/*
 * Publishes post changes to every collector through a shared flow. applyChange folds one change
 * into a loaded list, and toggled computes the optimistic reaction state and count before the
 * server replies.
 */
package net.zenmelor.social.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import net.zenmelor.core.social.Post

class PostBus {
    /**
     * With no replay, a change emitted while nobody collects is gone. The 64-slot buffer lets
     * tryEmit succeed without suspending while collectors lag.
     */
    private val _changes = MutableSharedFlow<PostChange>(extraBufferCapacity = 64)
    val changes: SharedFlow<PostChange> = _changes.asSharedFlow()

    /** Fire-and-forget publish. */
    fun emit(change: PostChange) {
        // The Boolean result is ignored, so a change is dropped once the buffer is full.
        _changes.tryEmit(change)
    }
}

/** Apply a [PostChange] to a list of posts. */
fun List<Post>.applyChange(change: PostChange): List<Post> = when (change) {
    is PostChange.Updated -> map { if (it.id == change.post.id) change.post else it }
    is PostChange.Created -> this
    is PostChange.Deleted -> filterNot { it.id == change.id }
}

/** Toggle/replace a reaction with an optimistic count adjustment. */
fun Post.toggled(type: String): Post {
    val next: String? = if (myReaction == type) null else type
    // Tapping the same type removes it (-1). Adding a first reaction counts +1. Switching, say,
    // "like" to "love" keeps the count (0).
    val delta = when {
        myReaction == null && next != null -> 1
        myReaction != null && next == null -> -1
        else -> 0
    }
    // A null count is treated as 0, and the result never goes below zero.
    return copy(
        myReaction = next,
        counts = counts.copy(reactions = ((counts.reactions ?: 0) + delta).coerceAtLeast(0)),
    )
}

/** Supported reaction types. */
const val LIKE = "like"
val REACTION_TYPES: List<String> = listOf(LIKE, "love", "haha", "wow", "sad", "angry")
