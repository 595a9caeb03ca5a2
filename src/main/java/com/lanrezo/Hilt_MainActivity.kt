/*
 * Connects the main activity to the app's dependency graph. A listener added at construction
 * injects the activity once, when its context first becomes available. After that, onCreate
 * attaches the saved-state holder that Hilt view models read, and onDestroy releases it. The
 * component manager is shared by every step and is created lazily.
 */
package com.lanrezo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/** Activity side of the component tree: view models of this activity come from DaggerLanreZoComponent. */
abstract class Hilt_MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {
    /**
     * Lazy, so the manager is first built inside the context-available listener and reused by
     * onCreate and generatedComponent.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }
    private var holder: SavedStateHandleHolder? = null
    /**
     * The listener may fire again if the context becomes available again; this flag keeps
     * injection to a single run.
     */
    private var injected = false

    init {
        // ComponentActivity dispatches this during its own onCreate, so fields are injected before
        // subclass code after super.onCreate runs.
        addOnContextAvailableListener {
            if (!injected) {
                injected = true
                (generatedComponent() as MainActivityInjector).injectMainActivity(this as MainActivity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is GeneratedComponentManager<*>) {
            // An invalid holder is given this activity's default creation extras first, so view
            // models created afterwards can build their SavedStateHandle.
            holder = componentManager.savedStateHandleHolder.also { if (it.isInvalid) it.setExtras(defaultViewModelCreationExtras) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing in onDestroy stops the holder from outliving this activity instance.
        holder?.clear()
    }

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the default factory, so hiltViewModel calls on this activity are served by the
     * generated component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}
