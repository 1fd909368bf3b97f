/*
 * Wires Hilt injection and Hilt's view-model factory into AccountDeleteActivity, on top of
 * GlobalNotificationActivity. Construction adds a listener for the context becoming available, and
 * that listener calls injectActivity. injectActivity fetches the component from an
 * ActivityComponentManager built once under a lock, casts it to AccountDeleteActivityInjector and
 * injects this object.
 */
package com.fensaren.phone_manage.manage.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_AccountDeleteActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    /**
     * Guards only the first creation of componentManager; reads after that skip it.
     */
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    /**
     * Registering in the constructor puts the listener in place before the context arrives.
     */
    public Hilt_AccountDeleteActivity() {
        registerInjectListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
            // If the component does not implement AccountDeleteActivityInjector, or this is not an
            // AccountDeleteActivity, the casts throw ClassCastException after the flag is already
            // set.
            injected = true;
            ((AccountDeleteActivityInjector) generatedComponent()).injectAccountDeleteActivity((AccountDeleteActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
