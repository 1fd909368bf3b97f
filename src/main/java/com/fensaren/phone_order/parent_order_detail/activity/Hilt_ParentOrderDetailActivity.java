/*
 * Performs field injection for ParentOrderDetailActivity, a GlobalNotificationActivity subclass. A
 * listener added in the constructor calls injectActivity once the context is available. That
 * method asks getComponentManager for the lazily created ActivityComponentManager, casts its
 * component to ParentOrderDetailActivityInjector and injects this instance as
 * ParentOrderDetailActivity.
 */
package com.fensaren.phone_order.parent_order_detail.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_ParentOrderDetailActivity extends GlobalNotificationActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  /**
   * Only getComponentManager uses this monitor, to serialize the first creation of the manager.
   */
  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_ParentOrderDetailActivity() {
    registerInjectionListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Returns Hilt's activity factory wrapped around the superclass default, so view models
    // requested through the default provider can receive injected dependencies.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerInjectionListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectActivity();
      }
    });
  }

  // Double-checked locking so the manager is created only once.
  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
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

  public void injectActivity() {
    if (!injected) {
      // Set first, so a repeated callback does not inject a second time.
      injected = true;
      ((ParentOrderDetailActivityInjector) generatedComponent()).inject((ParentOrderDetailActivity) UnsafeCasts.unsafeCast(this));
    }
  }

}
