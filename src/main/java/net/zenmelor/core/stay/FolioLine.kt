/*
 * Serializable folio entry with id, kind, description, optional date, cent amount and formatted
 * text.
 */
package net.zenmelor.core.stay

import kotlinx.serialization.Serializable

@Serializable
data class FolioLine(
    val id: Long,
    val kind: String,
    val description: String,
    val date: String?,
    val cents: Long,
    val formatted: String,
)
