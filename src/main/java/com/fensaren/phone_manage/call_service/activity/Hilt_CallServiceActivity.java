/*
 * Injects a call-service activity, a GlobalNotificationActivity subclass, when its context becomes
 * available, using a component made on demand. The constructor registers a listener that calls
 * inject(). inject() casts the component from generatedComponent() to CallServiceActivityInjector,
 * which is imported from the callservice package rather than this one. The component comes from an
 * ActivityComponentManager created once under componentLock, and view models use a factory
 * wrapping the inherited default.
 */
package com.fensaren.phone_manage.call_service.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import callservice.CallServiceActivityInjector;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_CallServiceActivity extends GlobalNotificationActivity implements GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_CallServiceActivity() {
    // Registering in the constructor ensures the listener is ready before onCreate reports the
    // context.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is the fallback for any view model the component does not provide.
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
      // The lock plus the second null check ensure that at most one ActivityComponentManager is
      // ever assigned to this activity.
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
      // The component returned here must implement CallServiceActivityInjector and this instance
      // must be a CallServiceActivity; otherwise the checked casts throw ClassCastException.
      injected = true;
      ((CallServiceActivityInjector) generatedComponent()).inject((CallServiceActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
