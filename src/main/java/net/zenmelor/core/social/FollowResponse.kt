/*
 * Result of a follow toggle: the new state, and the follower count when the server sends one.
 */
package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FollowResponse(
    @SerialName("follow_state") val followState: FollowState,
    @SerialName("followers_count") val followersCount: Int? = null,
)
