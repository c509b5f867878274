package net.zenmelor.core.net

import kotlinx.serialization.json.Json

/** The Json settings every client and store decodes with. */
object ApiJson {
    /** Ignores keys the models don't know, so servers may add fields. */
    val lenient: Json = Json { ignoreUnknownKeys = true }
}
