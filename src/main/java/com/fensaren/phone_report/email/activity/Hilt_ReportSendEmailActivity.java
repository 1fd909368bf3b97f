/*
 * Injects a ReportSendEmailActivity, built on GlobalNotificationActivity, once the activity
 * reports a context. The listener added in the constructor triggers injectActivity. That method
 * reads the component from a single lazily created ActivityComponentManager, casts it to
 * ReportSendEmailActivityComponent and passes in this activity. The volatile componentManager and
 * componentLock give double-checked creation, and the injected flag prevents a second injection.
 * View models are created through Hilt's activity factory, which delegates to the superclass
 * default.
 */
package com.fensaren.phone_report.email.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_ReportSendEmailActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {

    /**
     * Volatile is needed because obtainComponentManager reads this field outside the lock.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_ReportSendEmailActivity() {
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
                    // Runs once per activity, because the repeated null check under the lock
                    // excludes threads that lost the race.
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
            injected = true;
            ((ReportSendEmailActivityComponent) generatedComponent()).injectReportSendEmailActivity(
                    (ReportSendEmailActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
