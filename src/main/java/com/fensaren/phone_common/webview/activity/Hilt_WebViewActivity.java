/*
 * Injects a web-view activity once its context becomes available, and hands out the component that
 * does the injecting. The constructor registers a listener that calls inject(). inject() casts
 * generatedComponent() to WebViewActivityInjector, and generatedComponent() gets its value through
 * componentManager(), which builds a single ActivityComponentManager lazily under componentLock.
 * View models are served by a factory that wraps the default one and resolves through the same
 * component.
 */
package com.fensaren.phone_common.webview.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_WebViewActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_WebViewActivity() {
    // Registering in the constructor puts the listener in place before the activity reports its
    // context during onCreate.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
      // The lock keeps two racing threads from each creating a manager, and the volatile field
      // lets the unlocked first check see a fully built instance.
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
      // The flag is set before injecting, so a later context callback on the same instance does
      // nothing.
      injected = true;
      ((WebViewActivityInjector) generatedComponent()).inject((WebViewActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
