package net.zenmelor.core.net

/** Why a request failed, with a message fit to show the user. */
sealed class ApiError {
    abstract val userMessage: String

    /** 401: the token is missing, unknown or revoked. */
    data class Unauthorized(val message: String?) : ApiError() {
        override val userMessage get() = message ?: "You're signed out. Sign in again."
    }

    /** 403: the token may not do this. */
    data class Forbidden(val message: String?) : ApiError() {
        override val userMessage get() = message ?: "You're not allowed to do that."
    }

    /** 404: the thing asked for doesn't exist (any more). */
    data class NotFound(val message: String?) : ApiError() {
        override val userMessage get() = message ?: "That isn't here any more."
    }

    /** 422: the input was refused; [errors] holds the messages per field. */
    data class Validation(val message: String?, val errors: Map<String, List<String>>) : ApiError() {
        override val userMessage get() = message ?: errors.values.flatten().firstOrNull() ?: "Check what you entered."

        fun fieldError(field: String): String? = errors[field]?.firstOrNull()
    }

    /** Any other failed answer, or one that could not be read. */
    data class Server(val status: Int, val message: String?) : ApiError() {
        override val userMessage get() = message ?: "Something went wrong ($status). Try again."
    }

    /** The server could not be reached. */
    data class Network(val cause: String?) : ApiError() {
        override val userMessage get() = "Can't reach the server. Check your connection and try again."
    }
}
