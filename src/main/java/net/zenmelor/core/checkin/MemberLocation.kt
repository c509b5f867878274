/*
 * Serializable value holding a member location's numeric id, name and optional address.
 */
package net.zenmelor.core.checkin

import kotlinx.serialization.Serializable

/**
 * The address may be null; the id and name may not.
 */
@Serializable
data class MemberLocation(
    val id: Long,
    val name: String,
    val address: String?,
)
