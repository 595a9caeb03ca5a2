/*
 * Base view model that sends each shared dispatcher event to a callback, collecting in
 * viewModelScope until cleared.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.NamedValue
import app.support.EventDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class EventViewModel : ViewModel() {

    private var job: Job? = null

    fun observeEvents(onEvent : suspend (NamedValue) -> Unit) {
        // The collector runs until it is cancelled, and only the most recent job is kept.
        job = EventDispatcher.eventFlow.onEach { onEvent(it) }.launchIn(viewModelScope)
    }

    override fun onCleared() {
        // Stops the stored collector once the view model is cleared.
        job?.cancel()
    }
}
