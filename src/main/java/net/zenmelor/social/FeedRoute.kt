/*
 * Serializable singleton with no fields; only its type distinguishes it.
 */
package net.zenmelor.social

import kotlinx.serialization.Serializable

@Serializable
object FeedRoute
