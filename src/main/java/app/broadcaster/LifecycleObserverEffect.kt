/*
 * Mirrors an owner's lifecycle into an integer Compose state from inside a disposable effect.
 * Invoking it registers a lifecycle observer that writes 0 on pause and 1 on resume. The result it
 * returns removes that same observer when the effect is disposed, so each registration is paired
 * with one removal.
 */
package app.broadcaster

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverEffect(
    private val owner: LifecycleOwner,
    private val lifecycleState: MutableIntState
) : (DisposableEffectScope) -> DisposableEffectResult {
    // Tracks the lifecycle as 0 (paused) or 1 (resumed).
    private fun onLifecycleEvent(lifecycleState: MutableIntState, owner: LifecycleOwner, event: Lifecycle.Event) {
        // Events other than pause and resume leave the value as it was, so it keeps the last pause
        // or resume seen.
        if (event == Lifecycle.Event.ON_PAUSE) {
            lifecycleState.intValue = 0
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            lifecycleState.intValue = 1
        }
    }

    /**
     * The scope argument is not used, and each call adds a fresh observer.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleEventObserver { _, event ->
            onLifecycleEvent(lifecycleState, owner, event)
        }
        owner.lifecycle.addObserver(observer)
        return object : DisposableEffectResult {
            override fun dispose() {
                owner.lifecycle.removeObserver(observer)
            }
        }
    }
}
