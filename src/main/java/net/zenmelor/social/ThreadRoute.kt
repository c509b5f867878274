/*
 * Serializable value carrying a thread's id and title; group defaults to false.
 */
package net.zenmelor.social

import kotlinx.serialization.Serializable

@Serializable
data class ThreadRoute(
    val id: Long,
    val title: String,
    val group: Boolean = false,
)
