/*
 * Models a user profile decoded from snake_case JSON and maps its nullable follow flags to a
 * FollowState and back.
 */
package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: Long,
    val name: String,
    val handle: String,
    val avatar: String?,
    val verified: Boolean,
    @SerialName("account_type") val accountType: String,
    val url: String,
    val bio: String? = null,
    val location: String? = null,
    val website: String? = null,
    @SerialName("followers_count") val followersCount: Int? = null,
    @SerialName("following_count") val followingCount: Int? = null,
    @SerialName("posts_count") val postsCount: Int? = null,
    /** cents */
    @SerialName("wallet_cents") val walletCents: Long? = null,
    @SerialName("joined_at") val joinedAt: String? = null,
    @SerialName("is_me") val isMe: Boolean? = null,
    @SerialName("is_private") val isPrivate: Boolean? = null,
    @SerialName("is_following") val isFollowing: Boolean? = null,
    /** You asked to follow (not yet approved). */
    @SerialName("follow_requested") val followRequested: Boolean? = null,
) {
    /**
     * Checked in order: own profile gives null, isFollowing wins over followRequested, and false
     * or missing flags give None.
     */
    val followState: FollowState?
        get() = when {
            isMe == true -> null
            isFollowing == true -> FollowState.Following
            followRequested == true -> FollowState.Requested
            else -> FollowState.None
        }

    /**
     * Copies with both flags set from state, e.g. Requested gives isFollowing false,
     * followRequested true; None clears both. followersCount stays unless passed, and isMe is
     * kept, so one's own profile still reads null.
     */
    fun withFollowState(state: FollowState, followersCount: Int? = this.followersCount): User =
        copy(
            followersCount = followersCount,
            isFollowing = state == FollowState.Following,
            followRequested = state == FollowState.Requested,
        )
}
