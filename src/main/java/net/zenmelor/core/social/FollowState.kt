package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How the signed-in user stands towards another: following, asked to follow, or neither. */
@Serializable
enum class FollowState {
    @SerialName("following") Following,
    @SerialName("requested") Requested,
    @SerialName("none") None,
}
