/*
 * Base activity for the product detail statistics report that connects Hilt field injection to the
 * activity's lifecycle. The constructor registers a context-available listener. When that listener
 * fires, inject() gets the activity component from a lazily built ActivityComponentManager and
 * hands this instance to its injector. The injected flag keeps injection to a single run, and the
 * ViewModel factory override also goes through Hilt.
 */
package com.fensaren.phone_report.top_product_statistics_report.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ProductDetailStatisticsReportActivity extends GlobalNotificationActivity implements GeneratedComponentManager {
    /**
     * Stays null until the first getComponentManager call; volatile so the unlocked null check
     * there sees a fully built manager.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_ProductDetailStatisticsReportActivity() {
        // Registered in the constructor so injection runs as soon as the activity's context
        // becomes available.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so ViewModels can receive Hilt-provided dependencies.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_ProductDetailStatisticsReportActivity.this.inject();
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
        // A repeated listener callback or direct call skips injection once the flag is set.
        if (!this.injected) {
            // The component must implement the injector interface and this object must be a
            // ProductDetailStatisticsReportActivity, or the casts below throw ClassCastException.
            this.injected = true;
            ((injector.ProductDetailStatisticsReportActivityInjector) generatedComponent()).injectProductDetailStatisticsReportActivity((ProductDetailStatisticsReportActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
