/*
 * Gives SelectShopActivity its Hilt-injected dependencies and Hilt's view-model factory, while
 * extending GlobalNotificationActivity. A listener added in the constructor runs injectActivity
 * when a context becomes available. That method takes the component from the
 * ActivityComponentManager that getComponentManager creates on its first call, casts it to
 * SelectShopActivityInjector and injects this object as a SelectShopActivity.
 */
package com.fensaren.phone_manage.manage.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_SelectShopActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Null until getComponentManager first runs; volatile so other threads see the finished
     * manager once it is published.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_SelectShopActivity() {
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
        // The first check avoids locking on every call; the second, inside the lock, stops a
        // racing thread from building a second manager.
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
        // Makes injection happen at most once per instance.
        if (!injected) {
            injected = true;
            ((SelectShopActivityInjector) generatedComponent()).injectSelectShopActivity((SelectShopActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
