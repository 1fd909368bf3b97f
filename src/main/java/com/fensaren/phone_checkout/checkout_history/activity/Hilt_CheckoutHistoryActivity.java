/*
 * Hilt base for CheckoutHistoryActivity, built on BaseActivity. The constructor registers a
 * context-available listener that performs injection. The component manager is built on first
 * demand under a lock. The default ViewModel factory is wrapped so Hilt can provide ViewModels.
 */
package com.fensaren.phone_checkout.checkout_history.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_CheckoutHistoryActivity extends BaseActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    public Hilt_CheckoutHistoryActivity() {
        // The constructor runs before any context exists, so injection is left to the listener,
        // which fires once the context is available during creation.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is passed in as the fallback for ViewModels that Hilt does not
        // bind.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_CheckoutHistoryActivity.this.inject();
            }
        });
    }

    public final ActivityComponentManager getComponentManager() {
        // The volatile field makes the unlocked first read see a complete manager. The
        // synchronized re-check ensures one manager even under concurrent first calls.
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        // Because the flag is set first, any later call returns without injecting again.
        if (!this.injected) {
            this.injected = true;
            ((CheckoutHistoryActivityInjector) generatedComponent()).injectCheckoutHistoryActivity((CheckoutHistoryActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
