package net.zenmelor.core.stay

import kotlinx.serialization.Serializable

/** One amenity of a room type; icon is a symbolic name, or null. */
@Serializable
data class Amenity(
    val name: String,
    val icon: String?,
)
