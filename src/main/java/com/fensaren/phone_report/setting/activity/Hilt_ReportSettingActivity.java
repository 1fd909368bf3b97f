/*
 * Injects dependencies into ReportSettingActivity through Hilt. The constructor registers a
 * listener, so injection runs when the activity receives its context. injectActivity takes the
 * activity component from a manager built once under a lock, casts it to
 * ReportSettingActivityInjector and passes this activity. The default ViewModel factory is also
 * wrapped by Hilt.
 */
package com.fensaren.phone_report.setting.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_ReportSettingActivity extends GlobalNotificationActivity implements
  GeneratedComponentManager {
  /**
   * Stays null until the first getComponentManager call; volatile publication backs the
   * double-checked locking below.
   */
  public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
  public final Object componentLock = new Object();
  public boolean injected = false;

  public Hilt_ReportSettingActivity() {
    // Defers injection to the moment a context is attached, since none exists at construction.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Lets Hilt create its bound ViewModels and falls back to the inherited factory for the rest.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectActivity();
      }
    });
  }

  public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
    // Only the first caller creates the manager; later calls return the cached one without
    // locking.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  public void injectActivity() {
    if (!injected) {
      // The flag is raised before the component call, so a repeated callback injects nothing more.
      injected = true;
      ((ReportSettingActivityInjector) generatedComponent()).injectReportSettingActivity(((ReportSettingActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }
}
