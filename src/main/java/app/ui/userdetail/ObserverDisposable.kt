/*
 * Removes the given observer from the owner's lifecycle on disposal.
 */
package app.ui.userdetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

/**
 * Returned from a DisposableEffect, so leaving composition detaches the observer.
 */
class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: ModelLifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
