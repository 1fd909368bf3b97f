/*
 * Hooks a ReportActivity, derived from GlobalNotificationActivity, into dependency injection at
 * context-available time. The constructor registers the listener, and its callback invokes
 * injectActivity. That method obtains the component via obtainComponentManager, which lazily
 * builds one ActivityComponentManager using a volatile field plus a lock. It then casts the
 * component to ReportActivityComponent and injects this object as a ReportActivity. An injected
 * flag guards against a second run. View models use Hilt's activity factory layered over the
 * superclass factory.
 */
package com.fensaren.phone_report.main_report.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_ReportActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {

    /**
     * Volatile, so a thread that skips the lock still sees a completely constructed manager.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_ReportActivity() {
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return obtainComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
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
            // Flag is set first, so repeated or re-entrant callbacks do nothing.
            injected = true;
            ((ReportActivityComponent) generatedComponent()).injectReportActivity(
                    (ReportActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
