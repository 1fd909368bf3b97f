/*
 * Injects a PIN login activity when its context becomes available and exposes the component behind
 * that injection. The constructor adds a listener whose only job is to call inject(). inject()
 * fetches the component via generatedComponent() and the ActivityComponentManager, which is
 * created once on first use under componentLock. The default view-model factory is wrapped so view
 * models are built through that same component.
 */
package com.fensaren.phone_login.pin.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_PinLoginActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public Hilt_PinLoginActivity() {
    // Registering here, before any lifecycle method runs, ensures injection happens when onCreate
    // reports the context.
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
      synchronized (componentLock) {
        if (componentManager == null) {
          // Stored in a volatile field, so the unlocked check at the top of the method only ever
          // sees null or a finished manager.
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    // Not final, so a subclass may supply a different manager; componentManager() still calls it
    // at most once.
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // The flag guards against injecting twice if the context becomes available more than once
      // for this instance.
      injected = true;
      ((PinLoginActivityInjector) generatedComponent()).inject((PinLoginActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
