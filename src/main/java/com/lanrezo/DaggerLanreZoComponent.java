/*
 * Builds the app's Dagger/Hilt object graph as a tree of nested components: a singleton root, then
 * activity-retained, activity, fragment, view, view-with-fragment, view-model and service
 * components. Each child comes from a small builder that takes the one Android object its scope
 * needs. The builder rejects null and will not build until that object is set. Children keep
 * references to every ancestor they were built from, so shared state is reached through fields.
 * View models are made by one integer-switched provider class and handed to Hilt as maps keyed by
 * class name.
 */
package com.lanrezo;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data;
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData;
import com.lanrezo.ui.LanreZoViewModel;
import com.lanrezo.ui.pages.black.BlackViewModel;
import com.lanrezo.ui.pages.call.CallViewModel;
import com.lanrezo.ui.pages.chat.ChatViewModel;
import com.lanrezo.ui.pages.chat.TranslateMessageViewModel;
import com.lanrezo.ui.pages.chat.TranslateMigrateViewModel;
import com.lanrezo.ui.pages.coin.CoinRechargeViewModel;
import com.lanrezo.ui.pages.coin.CoinStoreViewModel;
import com.lanrezo.ui.pages.dialog.PaymentChannelViewModel;
import com.lanrezo.ui.pages.dialog.home.MigrateUserViewModel;
import com.lanrezo.ui.pages.dialog.home.NewUserRewardViewModel;
import com.lanrezo.ui.pages.dialog.home.RewardActivityViewModel;
import com.lanrezo.ui.pages.edit.EditViewModel;
import com.lanrezo.ui.pages.edit.PhoneOptionViewModel;
import com.lanrezo.ui.pages.home.HomeViewModel;
import com.lanrezo.ui.pages.home.index.BroadcasterWallViewModel;
import com.lanrezo.ui.pages.home.index.TabIndexViewModel;
import com.lanrezo.ui.pages.home.match.TabMatchViewModel;
import com.lanrezo.ui.pages.home.match.loading.RandomLoadingViewModel;
import com.lanrezo.ui.pages.home.me.TabMeViewModel;
import com.lanrezo.ui.pages.home.me.service.MachineServiceModel;
import com.lanrezo.ui.pages.home.me.vip.CyteTroViewModel;
import com.lanrezo.ui.pages.home.message.TabMessageViewModel;
import com.lanrezo.ui.pages.home.message.calllog.CallLogViewModel;
import com.lanrezo.ui.pages.home.message.conversation.ConversationViewModel;
import com.lanrezo.ui.pages.home.message.follow.FollowViewModel;
import com.lanrezo.ui.pages.home.stories.StoriesViewModel;
import com.lanrezo.ui.pages.login.LoginViewModel;
import com.lanrezo.ui.pages.rank.RankViewModel;
import com.lanrezo.ui.pages.register.RegisterViewModel;
import com.lanrezo.ui.pages.setting.SettingViewModel;
import com.lanrezo.ui.pages.splash.SplashViewModel;
import com.lanrezo.ui.pages.userdetail.UserDetailViewModel;
import com.lanrezo.ui.pages.webview.WebViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import black.BlackViewModel_HiltModules;
import call.CallViewModel_HiltModules;
import calllog.CallLogViewModel_HiltModules;
import chat.ChatViewModel_HiltModules;
import chat.TranslateMessageViewModel_HiltModules;
import chat.TranslateMigrateViewModel_HiltModules;
import coin.CoinRechargeViewModel_HiltModules;
import coin.CoinStoreViewModel_HiltModules;
import conversation.ConversationViewModel_HiltModules;
import dialog.PaymentChannelViewModel_HiltModules;
import edit.EditViewModel_HiltModules;
import edit.PhoneOptionViewModel_HiltModules;
import follow.FollowViewModel_HiltModules;
import home.HomeViewModel_HiltModules;
import homedialog.MigrateUserViewModel_HiltModules;
import homedialog.NewUserRewardViewModel_HiltModules;
import homedialog.RewardActivityViewModel_HiltModules;
import index.BroadcasterWallViewModel_HiltModules;
import index.TabIndexViewModel_HiltModules;
import loading.RandomLoadingViewModel_HiltModules;
import login.LoginViewModel_HiltModules;
import match.TabMatchViewModel_HiltModules;
import me.TabMeViewModel_HiltModules;
import message.TabMessageViewModel_HiltModules;
import rank.RankViewModel_HiltModules;
import register.RegisterViewModel_HiltModules;
import service.MachineServiceModel_HiltModules;
import setting.SettingViewModel_HiltModules;
import splash.SplashViewModel_HiltModules;
import stories.StoriesViewModel_HiltModules;
import ui.LanreZoViewModel_HiltModules;
import userdetail.UserDetailViewModel_HiltModules;
import vip.CyteTroViewModel_HiltModules;
import webview.WebViewModel_HiltModules;

import java.util.Map;
import java.util.Set;

/**
 * Entry point to the graph. Callers get a Builder from builder() and call build() to obtain the
 * root as a SingletonEntryPoints. The outer class is abstract and holds no state; every component
 * is one of its private nested classes.
 */
public abstract class DaggerLanreZoComponent {
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fluent builder for the root. build() returns a new SingletonComponentImpl on each call, so two
   * calls give two separate graphs that share no state; a caller that needs one graph must keep
   * the result.
   */
  public static final class Builder {
    /**
     * Throws NullPointerException through Preconditions.checkNotNull when passed null. Returning
     * this lets the call be chained before build().
     */
    public Builder applicationContextModule(ApplicationContextModule args) {
      Preconditions.checkNotNull(args);
      return this;
    }

    public SingletonEntryPoints build() {
      return new SingletonComponentImpl();
    }

    /**
     * Private, so the only way to get a Builder is DaggerLanreZoComponent.builder().
     */
    private Builder() {
    }
  }

  /**
   * Root of the tree. It is the parent handed to the retained and service builders, and through
   * them every other component ends up holding a reference to this same instance.
   */
  private static final class SingletonComponentImpl extends SingletonEntryPoints {
    /**
     * Self-reference passed to child builders, so every descendant points at this one root.
     */
    private final SingletonComponentImpl singletonCImpl = this;

    private SingletonComponentImpl() {


    }

    @Override
    public void injectMainApplication(MainApplication mainApplication) {
    }

    /**
     * Returns an empty immutable set on every call. The raw Set return type is why rawtypes
     * warnings are suppressed.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Set getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    /**
     * Starts a new activity-retained component under this root. A fresh builder is returned per
     * call, so a holder set on one builder never reaches another.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilderImpl(singletonCImpl);
    }

    /**
     * Starts a service component under this root. Each call gives a new builder that holds only
     * the root.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceComponentBuilderImpl(singletonCImpl);
    }
  }

  /**
   * Collects the SavedStateHandleHolder that an activity-retained component needs, then creates
   * that component with this root as its parent.
   */
  private static final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder {
    private final SingletonComponentImpl singletonCImpl;

    /**
     * Stays null until savedStateHandleHolder(...) is called. build() checks it, so a missing
     * holder fails at build time rather than later.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedComponentBuilderImpl(SingletonComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Rejects null via checkNotNull. Calling it again replaces the earlier holder, because the
     * field is simply overwritten.
     */
    @Override
    public ActivityRetainedComponentBuilderImpl savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public GeneratedActivityRetainedComponent build() {
      // Throws IllegalStateException naming SavedStateHandleHolder if the setter was never called,
      // so the required order is savedStateHandleHolder(...) and then build().
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedComponentImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Activity-retained scope, sitting between the root and the activity components. It owns one
   * ActivityRetainedLifecycle for its whole lifetime, and every activity component built from it
   * reaches that same object through its ancestor reference.
   */
  private static final class ActivityRetainedComponentImpl extends GeneratedActivityRetainedComponent {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    /**
     * Raw Provider that initialize wraps in DoubleCheck. The constructor calls initialize, so the
     * field is set before getActivityRetainedLifecycle() can run.
     */
    private Provider lifecycleProvider;

    private ActivityRetainedComponentImpl(SingletonComponentImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck memoizes the first value using synchronized double-checked locking, so every
      // get() on this component returns the same lifecycle, even across threads. Without it, each
      // call would create a new lifecycle. Id 0 is the only id LifecycleProvider accepts.
      this.lifecycleProvider = DoubleCheck.provider(new LifecycleProvider(singletonCImpl, activityRetainedComponentImpl, 0));
    }

    /**
     * Each call gives a new builder tied to this retained component. Activity components created
     * from it therefore share this scope's lifecycle and ancestors.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilderImpl(singletonCImpl, activityRetainedComponentImpl);
    }

    /**
     * Delegates to the memoized provider and casts the untyped result. The cast holds because id 0
     * returns the value of provideActivityRetainedLifecycle().
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return ((ActivityRetainedLifecycle) lifecycleProvider.get());
    }

    /**
     * Untyped provider that chooses what to create by the id given at construction. It has a
     * single case, so any id other than 0 reaches the default branch and throws.
     */
    private static final class LifecycleProvider implements Provider {
      private final SingletonComponentImpl singletonCImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      /**
       * Fixed at construction; it selects the switch branch in get(). initialize passes 0.
       */
      private final int id;

      LifecycleProvider(SingletonComponentImpl singletonCImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @Override
      public Object get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // An unknown id is a wiring error. It fails loudly with an AssertionError carrying the
          // id instead of returning null.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Collects the Activity for an activity component and links it to both the root and the retained
   * component it came from.
   */
  private static final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private Activity activity;

    private ActivityComponentBuilderImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ActivityComponentBuilderImpl activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * activity(...) must be called first, otherwise checkBuilderRequirement throws
     * IllegalStateException. The activity is then passed to ActivityComponentImpl's constructor.
     */
    @Override
    public GeneratedActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(singletonCImpl, activityRetainedComponentImpl, activity);
    }
  }

  /**
   * Builds a fragment component under one activity component. Its three ancestor references come
   * from ActivityComponentImpl.fragmentComponentBuilder().
   */
  private static final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private Fragment fragment;

    private FragmentComponentBuilderImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public FragmentComponentBuilderImpl fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    /**
     * fragment(...) must be set first, or IllegalStateException is thrown. The result is typed as
     * FragmentEntryPoints.
     */
    @Override
    public FragmentEntryPoints build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(singletonCImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
    }
  }

  /**
   * Builds a view component whose nearest parent is an activity component. Compare
   * ViewWithFragmentComponentBuilderImpl, which also keeps the fragment component.
   */
  private static final class ViewComponentBuilderImpl implements ViewComponentBuilder {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private View view;

    private ViewComponentBuilderImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public ViewComponentBuilderImpl view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * view(...) must be called first; a missing view makes checkBuilderRequirement throw
     * IllegalStateException.
     */
    @Override
    public ViewEntryPoints build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewComponentImpl(singletonCImpl, activityRetainedComponentImpl, activityComponentImpl, view);
    }
  }

  /**
   * Builds a view component whose parent chain also includes a fragment component, so it carries
   * four ancestor references. It is obtained from
   * FragmentComponentImpl.viewWithFragmentComponentBuilder().
   */
  private static final class ViewWithFragmentComponentBuilderImpl implements ViewWithFragmentComponentBuilder {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl;

    private View view;

    private ViewWithFragmentComponentBuilderImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, FragmentComponentImpl fragmentComponentImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
      this.fragmentComponentImpl = fragmentComponentImpl;
    }

    @Override
    public ViewWithFragmentComponentBuilderImpl view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Requires view(...) beforehand. The stored fragment component becomes the new component's
     * nearest ancestor.
     */
    @Override
    public ViewWithFragmentEntryPoints build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentComponentImpl(singletonCImpl, activityRetainedComponentImpl, activityComponentImpl, fragmentComponentImpl, view);
    }
  }

  /**
   * Collects the two inputs a view-model component needs. Its parent is the activity-retained
   * component, not an activity component, so the view models it builds are not tied to any one
   * activity component.
   */
  private static final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelComponentBuilderImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelComponentBuilderImpl savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilderImpl viewModelLifecycle(
        ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    /**
     * Both setters must have run, in either order, before build(). The handle is checked first, so
     * when both are missing the error names SavedStateHandle.
     */
    @Override
    public ViewModelEntryPoints build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelComponentImpl(singletonCImpl, activityRetainedComponentImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds a service component that hangs directly off the root; no activity or retained ancestor
   * is involved.
   */
  private static final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {
    private final SingletonComponentImpl singletonCImpl;

    private Service service;

    private ServiceComponentBuilderImpl(SingletonComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceComponentBuilderImpl service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceEntryPoints build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(singletonCImpl, service);
    }
  }

  /**
   * View-scoped component. It keeps references to its three ancestors, passed in by
   * ViewComponentBuilderImpl.
   */
  private static final class ViewComponentImpl extends ViewEntryPoints {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final ViewComponentImpl viewComponentImpl = this;

    private ViewComponentImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;


    }
  }

  /**
   * Same as ViewComponentImpl, but with the fragment component added to its ancestry.
   */
  private static final class ViewWithFragmentComponentImpl extends ViewWithFragmentEntryPoints {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl;

    private final ViewWithFragmentComponentImpl viewWithFragmentComponentImpl = this;

    private ViewWithFragmentComponentImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, FragmentComponentImpl fragmentComponentImpl,
        View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
      this.fragmentComponentImpl = fragmentComponentImpl;


    }
  }

  /**
   * Fragment-scoped component. It creates view-with-fragment builders and reuses its activity's
   * view-model factory rather than building its own.
   */
  private static final class FragmentComponentImpl extends FragmentEntryPoints {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl = this;

    private FragmentComponentImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;


    }

    /**
     * Passes this fragment component as the new child's parent, alongside the three inherited
     * ancestors.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentComponentBuilderImpl(singletonCImpl, activityRetainedComponentImpl, activityComponentImpl, fragmentComponentImpl);
    }

    /**
     * Delegates to the owning activity component, so a fragment and its activity use the same
     * view-model key set. A new factory object is still made on each call, because the activity
     * method builds one every time.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }
  }

  /**
   * View-model scope. initialize creates one provider per view model. getHiltViewModelMap exposes
   * the 31 plain providers and getHiltViewModelAssistedMap the 3 assisted factories, both keyed by
   * fully qualified class name.
   */
  private static final class ViewModelComponentImpl extends ViewModelEntryPoints {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Kept in a field because ViewModelProvider reads it for the five view models whose
     * constructors take a SavedStateHandle: ids 2, 3, 25, 27 and 29.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    /**
     * Plain providers with ids 0 to 30. Each get() constructs a new view model; nothing is cached.
     */
    private Provider blackViewModelProvider;

    private Provider callLogViewModelProvider;

    private Provider callViewModelProvider;

    private Provider chatViewModelProvider;

    private Provider coinRechargeViewModelProvider;

    private Provider coinStoreViewModelProvider;

    private Provider conversationViewModelProvider;

    private Provider editViewModelProvider;

    private Provider followViewModelProvider;

    private Provider homeViewModelProvider;

    private Provider loginViewModelProvider;

    private Provider machineServiceModelProvider;

    private Provider migrateUserViewModelProvider;

    private Provider paymentChannelViewModelProvider;

    private Provider phoneOptionViewModelProvider;

    private Provider randomLoadingViewModelProvider;

    private Provider rankViewModelProvider;

    private Provider registerViewModelProvider;

    private Provider settingViewModelProvider;

    private Provider splashViewModelProvider;

    private Provider storiesViewModelProvider;

    private Provider tabIndexViewModelProvider;

    private Provider tabMatchViewModelProvider;

    private Provider tabMeViewModelProvider;

    private Provider tabMessageViewModelProvider;

    private Provider translateMessageViewModelProvider;

    private Provider translateMigrateViewModelProvider;

    private Provider userDetailViewModelProvider;

    private Provider cyteTroViewModelProvider;

    private Provider webViewModelProvider;

    private Provider lanreZoViewModelProvider;

    /**
     * Assisted-factory providers with ids 31 to 33, wrapped in SingleCheck in initialize.
     */
    private Provider broadcasterWallViewModelProvider;

    private Provider newUserRewardViewModelProvider;

    private Provider rewardActivityViewModelProvider;

    private ViewModelComponentImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.savedStateHandle = savedStateHandleParam;

      // Both map methods read the provider fields, so the providers must exist before either is
      // called; calling initialize in the constructor ensures that.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Each id here must match the same view model's case in ViewModelProvider.get(). For
      // example, id 2 gives CallViewModel, built with this component's SavedStateHandle.
      // Renumbering without updating the switch would hand out the wrong class under a key.
      this.blackViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
      this.callLogViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
      this.callViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
      this.chatViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
      this.coinRechargeViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
      this.coinStoreViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
      this.conversationViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
      this.editViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
      this.followViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
      this.homeViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
      this.loginViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 10);
      this.machineServiceModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 11);
      this.migrateUserViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 12);
      this.paymentChannelViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 13);
      this.phoneOptionViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 14);
      this.randomLoadingViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 15);
      this.rankViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 16);
      this.registerViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 17);
      this.settingViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 18);
      this.splashViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 19);
      this.storiesViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 20);
      this.tabIndexViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 21);
      this.tabMatchViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 22);
      this.tabMeViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 23);
      this.tabMessageViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 24);
      this.translateMessageViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 25);
      this.translateMigrateViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 26);
      this.userDetailViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 27);
      this.cyteTroViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 28);
      this.webViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 29);
      this.lanreZoViewModelProvider = new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 30);
      // SingleCheck caches the first factory it returns without locking, so within one component
      // the factory is normally created once. Under a race it may be created more than once, but
      // each factory has no fields, so any copy behaves the same.
      this.broadcasterWallViewModelProvider = SingleCheck.provider(new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 31));
      this.newUserRewardViewModelProvider = SingleCheck.provider(new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 32));
      this.rewardActivityViewModelProvider = SingleCheck.provider(new ViewModelProvider(singletonCImpl, activityRetainedComponentImpl, viewModelComponentImpl, 33));
    }

    /**
     * Calls get() on the three SingleCheck providers immediately, so the map holds factory
     * instances rather than providers; callers use a factory's create(...) with runtime arguments.
     * ImmutableMap.of throws if a key repeats.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Map getHiltViewModelAssistedMap() {
      return LazyClassKeyMap.of(ImmutableMap.of("com.lanrezo.ui.pages.home.index.BroadcasterWallViewModel", broadcasterWallViewModelProvider.get(), "com.lanrezo.ui.pages.dialog.home.NewUserRewardViewModel", newUserRewardViewModelProvider.get(), "com.lanrezo.ui.pages.dialog.home.RewardActivityViewModel", rewardActivityViewModelProvider.get()));
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Map getHiltViewModelMap() {
      // Holds the 31 plain providers themselves, not view models, so a view model is only built
      // when a caller takes a provider from the map and calls get(). The expected size 31 matches
      // the number of puts, and build() throws IllegalArgumentException if two puts share a key.
      return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(31).put("com.lanrezo.ui.pages.black.BlackViewModel", blackViewModelProvider).put("com.lanrezo.ui.pages.home.message.calllog.CallLogViewModel", callLogViewModelProvider).put("com.lanrezo.ui.pages.call.CallViewModel", callViewModelProvider).put("com.lanrezo.ui.pages.chat.ChatViewModel", chatViewModelProvider).put("com.lanrezo.ui.pages.coin.CoinRechargeViewModel", coinRechargeViewModelProvider).put("com.lanrezo.ui.pages.coin.CoinStoreViewModel", coinStoreViewModelProvider).put("com.lanrezo.ui.pages.home.message.conversation.ConversationViewModel", conversationViewModelProvider).put("com.lanrezo.ui.pages.edit.EditViewModel", editViewModelProvider).put("com.lanrezo.ui.pages.home.message.follow.FollowViewModel", followViewModelProvider).put("com.lanrezo.ui.pages.home.HomeViewModel", homeViewModelProvider).put("com.lanrezo.ui.pages.login.LoginViewModel", loginViewModelProvider).put("com.lanrezo.ui.pages.home.me.service.MachineServiceModel", machineServiceModelProvider).put("com.lanrezo.ui.pages.dialog.home.MigrateUserViewModel", migrateUserViewModelProvider).put("com.lanrezo.ui.pages.dialog.PaymentChannelViewModel", paymentChannelViewModelProvider).put("com.lanrezo.ui.pages.edit.PhoneOptionViewModel", phoneOptionViewModelProvider).put("com.lanrezo.ui.pages.home.match.loading.RandomLoadingViewModel", randomLoadingViewModelProvider).put("com.lanrezo.ui.pages.rank.RankViewModel", rankViewModelProvider).put("com.lanrezo.ui.pages.register.RegisterViewModel", registerViewModelProvider).put("com.lanrezo.ui.pages.setting.SettingViewModel", settingViewModelProvider).put("com.lanrezo.ui.pages.splash.SplashViewModel", splashViewModelProvider).put("com.lanrezo.ui.pages.home.stories.StoriesViewModel", storiesViewModelProvider).put("com.lanrezo.ui.pages.home.index.TabIndexViewModel", tabIndexViewModelProvider).put("com.lanrezo.ui.pages.home.match.TabMatchViewModel", tabMatchViewModelProvider).put("com.lanrezo.ui.pages.home.me.TabMeViewModel", tabMeViewModelProvider).put("com.lanrezo.ui.pages.home.message.TabMessageViewModel", tabMessageViewModelProvider).put("com.lanrezo.ui.pages.chat.TranslateMessageViewModel", translateMessageViewModelProvider).put("com.lanrezo.ui.pages.chat.TranslateMigrateViewModel", translateMigrateViewModelProvider).put("com.lanrezo.ui.pages.userdetail.UserDetailViewModel", userDetailViewModelProvider).put("com.lanrezo.ui.pages.home.me.vip.CyteTroViewModel", cyteTroViewModelProvider).put("com.lanrezo.ui.pages.webview.WebViewModel", webViewModelProvider).put("com.lanrezo.ui.LanreZoViewModel", lanreZoViewModelProvider).build());
    }

    /**
     * One class serves every view-model id. get() switches on id instead of needing a separate
     * provider class per view model.
     */
    private static final class ViewModelProvider implements Provider {
      private final SingletonComponentImpl singletonCImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final ViewModelComponentImpl viewModelComponentImpl;

      private final int id;

      ViewModelProvider(SingletonComponentImpl singletonCImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelComponentImpl viewModelComponentImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      /**
       * Returns Object, so callers cast to the class named by the map key. Ids 0 to 30 yield a new
       * view model on each call; ids 31 to 33 yield a factory object.
       */
      @Override
      public Object get() {
        switch (id) {
          case 0: // com.lanrezo.ui.pages.black.BlackViewModel 
          return new BlackViewModel();

          case 1: // com.lanrezo.ui.pages.home.message.calllog.CallLogViewModel 
          return new CallLogViewModel();

          // The SavedStateHandle comes from the enclosing view-model component, so each component
          // passes its own handle to the view models it builds.
          case 2: // com.lanrezo.ui.pages.call.CallViewModel 
          return new CallViewModel(viewModelComponentImpl.savedStateHandle);

          case 3: // com.lanrezo.ui.pages.chat.ChatViewModel 
          return new ChatViewModel(viewModelComponentImpl.savedStateHandle);

          case 4: // com.lanrezo.ui.pages.coin.CoinRechargeViewModel 
          return new CoinRechargeViewModel();

          case 5: // com.lanrezo.ui.pages.coin.CoinStoreViewModel 
          return new CoinStoreViewModel();

          case 6: // com.lanrezo.ui.pages.home.message.conversation.ConversationViewModel 
          return new ConversationViewModel();

          case 7: // com.lanrezo.ui.pages.edit.EditViewModel 
          return new EditViewModel();

          case 8: // com.lanrezo.ui.pages.home.message.follow.FollowViewModel 
          return new FollowViewModel();

          case 9: // com.lanrezo.ui.pages.home.HomeViewModel 
          return new HomeViewModel();

          case 10: // com.lanrezo.ui.pages.login.LoginViewModel 
          return new LoginViewModel();

          case 11: // com.lanrezo.ui.pages.home.me.service.MachineServiceModel 
          return new MachineServiceModel();

          case 12: // com.lanrezo.ui.pages.dialog.home.MigrateUserViewModel 
          return new MigrateUserViewModel();

          case 13: // com.lanrezo.ui.pages.dialog.PaymentChannelViewModel 
          return new PaymentChannelViewModel();

          case 14: // com.lanrezo.ui.pages.edit.PhoneOptionViewModel 
          return new PhoneOptionViewModel();

          case 15: // com.lanrezo.ui.pages.home.match.loading.RandomLoadingViewModel 
          return new RandomLoadingViewModel();

          case 16: // com.lanrezo.ui.pages.rank.RankViewModel 
          return new RankViewModel();

          case 17: // com.lanrezo.ui.pages.register.RegisterViewModel 
          return new RegisterViewModel();

          case 18: // com.lanrezo.ui.pages.setting.SettingViewModel 
          return new SettingViewModel();

          case 19: // com.lanrezo.ui.pages.splash.SplashViewModel 
          return new SplashViewModel();

          case 20: // com.lanrezo.ui.pages.home.stories.StoriesViewModel 
          return new StoriesViewModel();

          case 21: // com.lanrezo.ui.pages.home.index.TabIndexViewModel 
          return new TabIndexViewModel();

          case 22: // com.lanrezo.ui.pages.home.match.TabMatchViewModel 
          return new TabMatchViewModel();

          case 23: // com.lanrezo.ui.pages.home.me.TabMeViewModel 
          return new TabMeViewModel();

          case 24: // com.lanrezo.ui.pages.home.message.TabMessageViewModel 
          return new TabMessageViewModel();

          case 25: // com.lanrezo.ui.pages.chat.TranslateMessageViewModel 
          return new TranslateMessageViewModel(viewModelComponentImpl.savedStateHandle);

          case 26: // com.lanrezo.ui.pages.chat.TranslateMigrateViewModel 
          return new TranslateMigrateViewModel();

          case 27: // com.lanrezo.ui.pages.userdetail.UserDetailViewModel 
          return new UserDetailViewModel(viewModelComponentImpl.savedStateHandle);

          case 28: // com.lanrezo.ui.pages.home.me.vip.CyteTroViewModel 
          return new CyteTroViewModel();

          case 29: // com.lanrezo.ui.pages.webview.WebViewModel 
          return new WebViewModel(viewModelComponentImpl.savedStateHandle);

          case 30: // com.lanrezo.ui.LanreZoViewModel 
          return new LanreZoViewModel();

          // Anonymous factory that forwards all four runtime arguments, in order, to the
          // constructor. For example, create(tag, category, region, true) returns new
          // BroadcasterWallViewModel(tag, category, region, true).
          case 31: // assisted factory for com.lanrezo.ui.pages.home.index.BroadcasterWallViewModel
          return new BroadcasterWallViewModel.AssistedFactory() {
            @Override
            public BroadcasterWallViewModel create(String tag, String category, String region, boolean cache) {
              return new BroadcasterWallViewModel(tag, category, region, cache);
            }
          };

          // Like case 31 but with one argument: the promotion data passed to create goes unchanged
          // to the constructor.
          case 32: // assisted factory for com.lanrezo.ui.pages.dialog.home.NewUserRewardViewModel
          return new NewUserRewardViewModel.Factory() {
            @Override
            public NewUserRewardViewModel create(CoinGoodsGetPromotionData data) {
              return new NewUserRewardViewModel(data);
            }
          };

          // Same pattern, taking the special-offer data object and passing it to
          // RewardActivityViewModel's constructor.
          case 33: // assisted factory for com.lanrezo.ui.pages.dialog.home.RewardActivityViewModel
          return new RewardActivityViewModel.Factory() {
            @Override
            public RewardActivityViewModel create(CoinGoodsGetGoodsLastSpecialOfferV2Data data) {
              return new RewardActivityViewModel(data);
            }
          };

          // Any id outside 0 to 33 throws an AssertionError carrying the id; initialize only
          // passes ids within that range.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity-scoped component. It hands out fragment, view and view-model builders, and supplies
   * the view-model keys that decide which classes the view-model factory may build.
   */
  private static final class ActivityComponentImpl extends GeneratedActivityComponent {
    private final SingletonComponentImpl singletonCImpl;

    private final ActivityComponentImpl activityComponentImpl = this;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private ActivityComponentImpl(SingletonComponentImpl singletonCImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;


    }

    @Override
    public void injectMainActivity(MainActivity arg0) {
    }

    /**
     * Returns a new builder on each call, each carrying this activity component as its parent.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilderImpl(singletonCImpl, activityRetainedComponentImpl, activityComponentImpl);
    }

    /**
     * Pairs the current key set with a fresh view-model component builder. getViewModelKeys() is
     * evaluated again on every call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(singletonCImpl, activityRetainedComponentImpl));
    }

    /**
     * Builds off the retained component rather than this activity, matching the builder used in
     * getHiltInternalFactoryFactory().
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelComponentBuilderImpl(singletonCImpl, activityRetainedComponentImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewComponentBuilderImpl(singletonCImpl, activityRetainedComponentImpl, activityComponentImpl);
    }

    /**
     * Returns a map from each view-model class to true, covering all 34 view models, including the
     * 3 assisted ones.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Maps.asMap gives a view of the set with key -> true as each value, so only membership
      // matters. ImmutableSet.of drops duplicate keys silently. LazyClassKeyMap lets callers look
      // up by Class object while the entries stay keyed by class-name strings.
      return LazyClassKeyMap.of(Maps.asMap(ImmutableSet.of(BlackViewModel_HiltModules.KeyModule.provide(), BroadcasterWallViewModel_HiltModules.KeyModule.provide(), CallLogViewModel_HiltModules.KeyModule.provide(), CallViewModel_HiltModules.KeyModule.provide(), ChatViewModel_HiltModules.KeyModule.provide(), CoinRechargeViewModel_HiltModules.KeyModule.provide(), CoinStoreViewModel_HiltModules.KeyModule.provide(), ConversationViewModel_HiltModules.KeyModule.provide(), EditViewModel_HiltModules.KeyModule.provide(), FollowViewModel_HiltModules.KeyModule.provide(), HomeViewModel_HiltModules.KeyModule.provide(), LoginViewModel_HiltModules.KeyModule.provide(), MachineServiceModel_HiltModules.KeyModule.provide(), MigrateUserViewModel_HiltModules.KeyModule.provide(), NewUserRewardViewModel_HiltModules.KeyModule.provide(), PaymentChannelViewModel_HiltModules.KeyModule.provide(), PhoneOptionViewModel_HiltModules.KeyModule.provide(), RandomLoadingViewModel_HiltModules.KeyModule.provide(), RankViewModel_HiltModules.KeyModule.provide(), RegisterViewModel_HiltModules.KeyModule.provide(), RewardActivityViewModel_HiltModules.KeyModule.provide(), SettingViewModel_HiltModules.KeyModule.provide(), SplashViewModel_HiltModules.KeyModule.provide(), StoriesViewModel_HiltModules.KeyModule.provide(), TabIndexViewModel_HiltModules.KeyModule.provide(), TabMatchViewModel_HiltModules.KeyModule.provide(), TabMeViewModel_HiltModules.KeyModule.provide(), TabMessageViewModel_HiltModules.KeyModule.provide(), TranslateMessageViewModel_HiltModules.KeyModule.provide(), TranslateMigrateViewModel_HiltModules.KeyModule.provide(), UserDetailViewModel_HiltModules.KeyModule.provide(), CyteTroViewModel_HiltModules.KeyModule.provide(), WebViewModel_HiltModules.KeyModule.provide(), LanreZoViewModel_HiltModules.KeyModule.provide()), key -> true));
    }
  }

  /**
   * Service-scoped component. Its only ancestor is the root, passed in from
   * ServiceComponentBuilderImpl.
   */
  private static final class ServiceComponentImpl extends ServiceEntryPoints {
    private final SingletonComponentImpl singletonCImpl;

    private final ServiceComponentImpl serviceComponentImpl = this;

    private ServiceComponentImpl(SingletonComponentImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }
}
