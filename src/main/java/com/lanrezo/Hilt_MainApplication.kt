/*
 * Builds the application component on first request and injects the application once, before the
 * platform's onCreate continues.
 */
package com.lanrezo

import android.app.Application
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder

/** Holds the app's component (DaggerLanreZoComponent), built on first use. */
abstract class Hilt_MainApplication : Application(), GeneratedComponentManagerHolder {
    private var injected = false
    /**
     * This builder lambda only runs when generatedComponent is first called, and it passes this
     * application as the context module.
     */
    private val componentManager = ApplicationComponentManager {
        DaggerLanreZoComponent.builder().applicationContextModule(ApplicationContextModule(this)).build()
    }

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        // Injection comes before super.onCreate, so injected fields are set by the time the
        // subclass's onCreate body runs.
        if (!injected) {
            injected = true
            (generatedComponent() as ActivityRetainedEntryPoint).injectMainApplication(this as MainApplication)
        }
        super.onCreate()
    }
}
