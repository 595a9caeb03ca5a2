/*
 * Abstract component bases, one per Hilt scope. Each combines a Hilt component interface with the
 * entry-point interfaces that scope exposes, and each also implements GeneratedComponent.
 */
package com.lanrezo

import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.components.ViewWithFragmentComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.components.SingletonComponent
import dagger.hilt.internal.GeneratedComponent

// Bases of the components in DaggerLanreZoComponent: each joins the entry points Hilt's runtime looks up on it.
abstract class SingletonEntryPoints : ActivityRetainedEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent

/**
 * The service scope adds no entry points beyond its component.
 */
abstract class ServiceEntryPoints : ServiceComponent, GeneratedComponent

/**
 * The fragment base also exposes the fragment view model factories and the builder for views
 * inside fragments.
 */
abstract class FragmentEntryPoints : FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
    ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent

/**
 * The plain view scope adds no entry points.
 */
abstract class ViewEntryPoints : ViewComponent, GeneratedComponent

abstract class ViewWithFragmentEntryPoints : ViewWithFragmentComponent, GeneratedComponent

/**
 * The view model base exposes the entry point that HiltViewModelFactory uses to find view models.
 */
abstract class ViewModelEntryPoints : ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent
