/*
 * Checks the pure post helpers. toggled must set or clear myReaction and adjust the reaction
 * count, and applyChange must patch the post with the same id, drop a deleted one and leave the
 * list unchanged on a create.
 */
package net.zenmelor.social.data

import net.zenmelor.core.social.Post
import net.zenmelor.core.social.PostCounts
import net.zenmelor.core.social.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PostBusTest {
    private val author = User(1, "Ana Reyes", "ana", null, false, "personal", "u")
    private fun post(id: Long, mine: String?, reactions: Int?) = Post(id, author, "b", "public", "t", mine, PostCounts(reactions, 0))

    @Test fun toggledAddsReplacesAndClears() {
        // A null count is treated as zero, so the first like gives 1.
        val liked = post(1, null, null).toggled(LIKE)
        assertEquals(LIKE, liked.myReaction)
        assertEquals(1, liked.counts.reactions)
        // Switching from one reaction to another keeps the count at 1.
        val loved = liked.toggled("love")
        assertEquals("love", loved.myReaction)
        assertEquals(1, loved.counts.reactions)
        // The count starts at 0, and the test expects it to stay at 0 rather than go to -1.
        val cleared = post(1, "love", 0).toggled("love")
        assertNull(cleared.myReaction)
        assertEquals(0, cleared.counts.reactions)
    }

    @Test fun changesPatchOrDropPosts() {
        val list = listOf(post(1, null, 0), post(2, null, 0))
        assertEquals(listOf(LIKE, null), list.applyChange(PostChange.Updated(post(1, LIKE, 1))).map { it.myReaction })
        assertEquals(listOf(2L), list.applyChange(PostChange.Deleted(1)).map { it.id })
        // A created post is not inserted, so the list comes back equal.
        assertEquals(list, list.applyChange(PostChange.Created(post(3, null, 0))))
    }
}
