/*
 * Injects ConfirmOrderActivity's dependencies through Hilt and supplies Hilt's view-model factory,
 * building on GlobalNotificationActivity. Construction registers a context-available listener that
 * calls injectActivity. injectActivity casts the component from the lazily created
 * ActivityComponentManager to ConfirmOrderActivityInjector and injects this object, with the
 * injected flag limiting it to one run per instance.
 */
package com.fensaren.phone_order.confirm_order.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_ConfirmOrderActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Shared with getComponentManager; volatile, so its unlocked null check sees a fully built
     * manager.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_ConfirmOrderActivity() {
        registerInjectListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory serves Hilt's view models and hands all others to the superclass factory
        // passed in here.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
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
            // The flag is set before the call, so a second context event cannot inject again, even
            // if the first injection threw.
            injected = true;
            ((ConfirmOrderActivityInjector) generatedComponent()).injectConfirmOrderActivity((ConfirmOrderActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
