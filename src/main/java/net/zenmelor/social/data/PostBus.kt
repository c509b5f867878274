package net.zenmelor.social.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class PostBus {
    /**
     * The extra buffer lets tryEmit succeed without suspending while subscribers lag. Once the
     * buffer is full, tryEmit returns false and that change is not delivered.
     */
    private val _changes = MutableSharedFlow<PostChange>(extraBufferCapacity = 64)
    val changes: SharedFlow<PostChange> = _changes.asSharedFlow()

    /** Fire-and-forget publish. */
    fun emit(change: PostChange) {
        _changes.tryEmit(change)
    }
}
