/*
 * Injects an account activity, which builds on GlobalNotificationActivity, once its context is
 * available, and supplies the component used for that. The constructor hooks a context listener
 * that calls inject(). inject() casts generatedComponent() to AccountActivityInjector, and
 * generatedComponent() comes from an ActivityComponentManager built lazily and guarded by
 * componentLock. View models go through a factory wrapping the inherited default.
 */
package com.fensaren.phone_manage.account.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_AccountActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_AccountActivity() {
    // The listener must exist before the context is reported during onCreate, so it is added at
    // construction.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The inherited factory stays as the delegate for view models the component does not cover.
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
      // Double-checked locking: the common path skips the lock once the manager exists, and the
      // inner check prevents a duplicate.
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
      // Set before the injection call, so any further context callback on this instance skips
      // injection.
      injected = true;
      ((AccountActivityInjector) generatedComponent()).inject((AccountActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }
}
