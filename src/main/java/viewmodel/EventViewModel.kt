package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.AppEvent
import app.support.EventDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class EventViewModel : ViewModel() {

    private var job: Job? = null

    /**
     * Calling again replaces the stored job without cancelling the earlier collector.
     */
    fun observeEvents(onEvent : suspend (AppEvent) -> Unit) {
        job = EventDispatcher.eventFlow.onEach { onEvent(it) }.launchIn(viewModelScope)
    }

    /**
     * Cancels only the most recently started collector.
     */
    override fun onCleared() {
        job?.cancel()
    }
}
