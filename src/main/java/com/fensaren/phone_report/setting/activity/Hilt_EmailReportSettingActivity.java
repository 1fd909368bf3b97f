/*
 * Injects dependencies into EmailReportSettingActivity through Hilt once its context is available.
 * The constructor registers a context listener whose callback runs injectActivity. That method
 * fetches the component from a lazily created ActivityComponentManager, casts it to
 * EmailReportSettingActivityInjector and injects this activity. getDefaultViewModelProviderFactory
 * routes ViewModel creation through Hilt on top of the inherited factory.
 */
package com.fensaren.phone_report.setting.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_EmailReportSettingActivity extends GlobalNotificationActivity implements
        GeneratedComponentManager {
    /**
     * Created on first use only; volatile so threads that skip the lock still see the finished
     * manager.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_EmailReportSettingActivity() {
        // Injection cannot happen during construction because the activity has no context yet, so
        // it is deferred to this listener.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt-bound ViewModels are created by the returned factory; the superclass factory still
        // serves any other ViewModel.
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
        // The outer check avoids locking once the manager exists; the inner one prevents a second
        // manager when two threads race.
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

    public void injectActivity() {
        if (!injected) {
            // The flag is set first, so any later callback skips injection and each instance is
            // injected at most once.
            injected = true;
            ((EmailReportSettingActivityInjector) generatedComponent()).injectEmailReportSettingActivity(((EmailReportSettingActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
        }
    }
}
