package net.zenmelor.core.net

/** Thrown by [ApiClient.request] for every failed call. */
class ApiException(val error: ApiError) : Exception(error.userMessage)
