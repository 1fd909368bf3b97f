/*
 * Injects a password login activity as soon as its context exists, using a component created on
 * first request. The listener registered in the constructor calls inject(), which runs at most
 * once per instance. inject() reaches the component through generatedComponent() and the lazily
 * built ActivityComponentManager. The view-model factory wraps the default one, so view models
 * resolve through this activity's component.
 */
package com.fensaren.phone_login.password.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_LoginActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_LoginActivity() {
    // The constructor is the earliest point to register, and it guarantees the listener is there
    // when the context becomes available during onCreate.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The default factory passed in here is kept as the fallback for view models the component
    // does not provide.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      // A second null check inside the lock stops a thread that waited on the lock from replacing
      // the manager another thread just stored.
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // Marking injected first keeps repeated context callbacks from injecting the fields a second
      // time.
      injected = true;
      ((LoginActivityInjector) generatedComponent()).inject((LoginActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
