/*
 * Abstract activity-retained component type. It joins Hilt's retained scope with access to
 * activity builders and the retained lifecycle, and ActivityRetainedComponentImpl in
 * DaggerLanreZoComponent implements it.
 */
package com.lanrezo;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;

public abstract class GeneratedActivityRetainedComponent implements
    ActivityRetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    GeneratedComponent {
}
