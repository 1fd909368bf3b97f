/*
 * Hooks the activity into Hilt on top of GlobalNotificationActivity. The constructor registers a
 * listener that calls inject() once a context is available. inject() then reaches the activity
 * component through a component manager that is built lazily, and asks it to inject this instance
 * as a SpecialDiscountActivity. View models come from a Hilt-aware factory that wraps the
 * superclass factory.
 */
package com.fensaren.phone_checkout.special_discount.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_SpecialDiscountActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Volatile so that a manager published by one thread is fully visible to threads that read it
     * without taking the lock.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    public Hilt_SpecialDiscountActivity() {
        super();
        // Registered in the constructor so the listener is in place before the context becomes
        // available and injection can run.
        _initHiltInternal();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                // Checked again under the lock so that two threads which both saw null create only
                // one manager.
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

    public void inject() {
        if (!injected) {
            // Set before injecting so that a repeated or nested call to inject() returns without
            // injecting twice.
            injected = true;
            ((SpecialDiscountActivityInjector) generatedComponent()).inject((SpecialDiscountActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
