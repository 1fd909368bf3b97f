/*
 * Base class that gives TableDetailActivity Hilt injection and a Hilt view model factory, which
 * its viewModels() delegate uses through getDefaultViewModelProviderFactory. Injection is
 * triggered by the context-available listener added in the constructor, so fields are filled
 * inside ComponentActivity.onCreate. The component manager is created once under componentLock,
 * and the injected flag keeps injection to one pass.
 */
package com.fensaren.phone_table.table_detail.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_TableDetailActivity extends GlobalNotificationActivity implements GeneratedComponentManager {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Guards injectActivity; it becomes true on the first call and is never reset.
     */
    public boolean injected = false;

    public Hilt_TableDetailActivity() {
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // TableDetailActivity's view model comes through this factory, so its Hilt dependencies
        // are supplied here.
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
        // The outer check avoids locking after creation; the inner check makes the creation happen
        // once when threads race.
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

    /**
     * The cast of generatedComponent to TableDetailActivityInjector selects
     * injectTableDetailActivity for this activity.
     */
    public void injectActivity() {
        if (!injected) {
            injected = true;
            ((TableDetailActivityInjector) generatedComponent()).injectTableDetailActivity(((TableDetailActivity) UnsafeCasts.unsafeCast(this)));
        }
    }
}
