/*
 * Serializable singleton object with no fields; every reference is the same instance.
 */
package net.zenmelor.social

import kotlinx.serialization.Serializable

@Serializable
object SearchRoute
