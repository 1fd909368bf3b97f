/*
 * Base activity for the top product statistics report that attaches Hilt injection to activity
 * startup. The constructor adds a listener that calls inject() once a context is available.
 * inject() asks the component manager, which is created on first use under a lock, for the
 * activity component. It then passes the concrete subclass to that component's injector method,
 * and a boolean flag stops any repeat. The default ViewModel factory is also replaced with one
 * backed by Hilt.
 */
package com.fensaren.phone_report.top_product_statistics_report.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import injector.TopProductStatisticsReportActivityInjector;

public abstract class Hilt_TopProductStatisticsReportActivity extends GlobalNotificationActivity implements GeneratedComponentManager {
    /**
     * Null until getComponentManager first runs; volatile so readers outside the lock observe the
     * completed assignment.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_TopProductStatisticsReportActivity() {
        // Injection is deferred to the context callback because the component cannot be built
        // before the activity has a context.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory wraps the factory from the superclass.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_TopProductStatisticsReportActivity.this.inject();
            }
        });
    }

    // Lazily creates the component manager with double-checked locking.
    public final ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        // The flag makes later calls no-ops, so dependencies are injected only once per instance.
        if (!this.injected) {
            // The flag is set before the injector call, so a failure inside it is not retried; the
            // cast requires this to be a TopProductStatisticsReportActivity.
            this.injected = true;
            ((TopProductStatisticsReportActivityInjector) generatedComponent()).injectTopProductStatisticsReportActivity((TopProductStatisticsReportActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
