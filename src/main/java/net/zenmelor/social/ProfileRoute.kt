/*
 * Serializable data class carrying one String handle, encodable through kotlinx.serialization.
 */
package net.zenmelor.social

import kotlinx.serialization.Serializable

@Serializable
data class ProfileRoute(val handle: String)
