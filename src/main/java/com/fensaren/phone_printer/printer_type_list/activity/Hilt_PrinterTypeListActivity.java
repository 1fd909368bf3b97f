/*
 * Performs dependency injection for a PrinterTypeListActivity, on top of
 * GlobalNotificationActivity. The constructor subscribes to the context-available event, and the
 * callback runs injectActivity. That method gets the component from obtainComponentManager, casts
 * it to PrinterTypeListActivityComponent and injects this object cast to PrinterTypeListActivity,
 * so the runtime object must be that subclass. Only one ActivityComponentManager is created,
 * through a volatile field checked before and inside a lock. The injected flag keeps injection to
 * a single run.
 */
package com.fensaren.phone_printer.printer_type_list.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_PrinterTypeListActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_PrinterTypeListActivity() {
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return obtainComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The inherited factory is passed in as the delegate that Hilt's activity factory wraps.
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

    public final ActivityComponentManager obtainComponentManager() {
        if (componentManager == null) {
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

    public void injectActivity() {
        if (!injected) {
            // Flipped before the inject call, so a repeated onContextAvailable skips injection.
            injected = true;
            ((PrinterTypeListActivityComponent) generatedComponent()).injectPrinterTypeListActivity(
                    (PrinterTypeListActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
