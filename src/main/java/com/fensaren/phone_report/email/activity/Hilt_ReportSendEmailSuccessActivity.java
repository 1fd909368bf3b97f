/*
 * Injects dependencies into a ReportSendEmailSuccessActivity, which extends
 * GlobalNotificationActivity. A listener registered by the constructor runs injectActivity when
 * the context becomes available. injectActivity pulls the component from obtainComponentManager,
 * whose single ActivityComponentManager is created under double-checked locking, casts it to
 * ReportSendEmailSuccessActivityComponent and injects this activity cast to its concrete type. The
 * injected flag ensures this happens once. getDefaultViewModelProviderFactory returns Hilt's
 * activity factory wrapped around the inherited factory.
 */
package com.fensaren.phone_report.email.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_ReportSendEmailSuccessActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_ReportSendEmailSuccessActivity() {
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        // Each call reaches the same manager, so repeated calls return the component held by that
        // one manager.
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
            // Set ahead of injection so a repeated context callback cannot inject twice.
            injected = true;
            ((ReportSendEmailSuccessActivityComponent) generatedComponent()).injectReportSendEmailSuccessActivity(
                    (ReportSendEmailSuccessActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
