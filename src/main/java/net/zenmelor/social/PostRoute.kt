/*
 * Serializable data class carrying one Long id, encodable through kotlinx.serialization.
 */
package net.zenmelor.social

import kotlinx.serialization.Serializable

@Serializable
data class PostRoute(val id: Long)
