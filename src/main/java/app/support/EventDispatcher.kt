/*
 * Broadcasts NamedValue events app-wide: post emits them and collectors read them through
 * eventFlow.
 */
package app.support

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object EventDispatcher {
    private val events = MutableSharedFlow<NamedValue>(extraBufferCapacity = 1)
    val eventFlow: SharedFlow<NamedValue> = events.asSharedFlow()

    fun post(data: NamedValue) {
        // tryEmit never suspends. With no replay, a later subscriber misses earlier events, and an
        // event is dropped when the one-slot buffer is full.
        events.tryEmit(data)
    }

}
