/*
 * Connects the activity to Hilt by extending BaseActivity. inject() is triggered by a listener
 * that the constructor registers for context availability. It injects this instance as a
 * SettlementActivity through the activity component. That component is reached via an
 * ActivityComponentManager, which is created lazily under componentManagerLock. The view model
 * factory is wrapped by Hilt over the superclass factory.
 */
package com.fensaren.phone_common.settlement.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

public abstract class Hilt_SettlementActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {
  /**
   * Volatile so that the unlocked read in getComponentManager() observes a fully built manager.
   */
  public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
  
  public final Object componentManagerLock = new Object();
  
  public boolean injected = false;
  
  public Hilt_SettlementActivity() {
    super();
    // Added during construction so injection runs as soon as a context is available.
    _initHiltInternal();
  }
  
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
  
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
  
  public final void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
          public void onContextAvailable(Context context) {
            Hilt_SettlementActivity.this.inject();
          }
        });
  }
  
  public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
    if (this.componentManager == null)
      synchronized (this.componentManagerLock) {
        // The second null check under the lock keeps concurrent first calls from creating separate
        // managers.
        if (this.componentManager == null)
          this.componentManager = createComponentManager(); 
      }  
    return this.componentManager;
  }
  
  public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }
  
  public void inject() {
    if (!this.injected) {
      // Set ahead of the component call, so inject() injects only once per instance.
      this.injected = true;
      ((SettlementActivityInjector)generatedComponent()).inject((SettlementActivity)dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    } 
  }
}
