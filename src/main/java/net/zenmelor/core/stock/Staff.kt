package net.zenmelor.core.stock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A staff member. */
@Serializable
data class Staff(
    val id: Long,
    val name: String,
    val email: String,
    val role: String,
    @SerialName("role_label") val roleLabel: String,
    @SerialName("is_manager") val isManager: Boolean,
)
