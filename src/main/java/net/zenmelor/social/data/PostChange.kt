package net.zenmelor.social.data

import net.zenmelor.core.social.Post

/**
 * A client-side notification that the feed changed.
 */
sealed interface PostChange {
    /**
     * Deleted carries only the id, so a listener must be able to drop a post it cannot see in
     * full.
     */
    data class Created(val post: Post) : PostChange
    data class Updated(val post: Post) : PostChange
    data class Deleted(val id: Long) : PostChange
}
