package net.zenmelor.social.ui

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * In-app transient notices. Backed by a buffered [Channel], so each message
 * is received by only one collector.
 */
class SnackMessages {
    private val channel = Channel<String>(Channel.BUFFERED)
    val flow: Flow<String> = channel.receiveAsFlow()
    fun send(message: String) {
        // trySend never suspends; when the buffer is full the message is dropped and the result is
        // ignored.
        channel.trySend(message)
    }
}
