/*
 * Injects SettingActivity's dependencies through Hilt and routes its view models through Hilt's
 * factory, on top of GlobalNotificationActivity. The constructor hooks injectActivity to the
 * context-available event. injectActivity then obtains the component via getComponentManager,
 * which builds one ActivityComponentManager lazily with double-checked locking, and passes this
 * object to SettingActivityInjector.injectSettingActivity.
 */
package com.fensaren.phone_manage.manage.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_SettingActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_SettingActivity() {
        registerInjectListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory wraps the superclass factory, which still serves the view models Hilt
        // does not provide.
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

    /**
     * Overridable, so a subclass can supply a different manager; getComponentManager calls it at
     * most once.
     */
    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void injectActivity() {
        // The flag is set first, so a second context-available event, or a direct call, leaves the
        // injected fields untouched.
        if (!injected) {
            injected = true;
            ((SettingActivityInjector) generatedComponent()).injectSettingActivity((SettingActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
