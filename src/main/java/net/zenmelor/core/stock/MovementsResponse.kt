/*
 * Holds a decoded response: a message string plus a list of Item entries.
 */
package net.zenmelor.core.stock

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so input lacking either key fails to decode.
 */
@Serializable data class MovementsResponse(val message: String, val data: List<Item>)
