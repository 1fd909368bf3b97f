/*
 * Injects a password-change activity, which extends GlobalNotificationActivity, as soon as its
 * context exists, through a lazily created component. A listener added in the constructor calls
 * inject(), which runs at most once per instance and casts generatedComponent() to
 * ModifyPasswordActivityInjector. That component comes from a single ActivityComponentManager
 * built under componentLock. The view-model factory wraps the inherited default so view models
 * resolve through the same component.
 */
package com.fensaren.phone_manage.account.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_ModifyPasswordActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_ModifyPasswordActivity() {
    // Adding the listener at construction is what guarantees injection once onCreate reports the
    // context.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The default factory obtained from the superclass is handed in as the fallback for view
    // models the component does not supply.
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
      // Only the first thread to arrive creates the manager; others either wait here or see the
      // stored volatile value without locking.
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
      // The injected flag makes later calls no-ops, so fields are injected only once per activity
      // instance.
      injected = true;
      ((ModifyPasswordActivityInjector) generatedComponent()).inject((ModifyPasswordActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }
}
