package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** A new token, whom it signs in, and what it may do (null: everything). */
@Serializable
data class TokenResponse(
    val token: String,
    val user: User,
    val abilities: List<String>? = null,
)
