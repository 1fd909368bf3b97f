/*
 * Base activity that connects CrmVipRedeemActivity to Hilt injection. A context-available listener
 * registered in the constructor calls injectActivity. injectActivity casts the component of a
 * lazily created ActivityComponentManager to CrmVipRedeemInjector and injects this instance. The
 * same manager serves generatedComponent. The default view model factory is wrapped so Hilt can
 * build view models.
 */
package com.fensaren.phone_order.crm_coupon.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_CrmVipRedeemActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Filled in lazily by getComponentManager. Being volatile, it is never seen by another thread
     * before the manager is fully built.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Keeps injectActivity to a single injection, even if it is called again.
     */
    public boolean injected = false;

    public Hilt_CrmVipRedeemActivity() {
        // Injection waits for the context-available callback rather than running in the
        // constructor.
        registerOnContextAvailableListener();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt-annotated view models come from Hilt's factory, and all others fall back to the
        // inherited factory passed in here.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Injects dependencies as soon as a context becomes available.
    public final void registerOnContextAvailableListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_CrmVipRedeemActivity.this.injectActivity();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking: the lock is taken only while the manager is still null, and the
        // second check prevents a duplicate manager when two threads race.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void injectActivity() {
        if (this.injected) {
            return;
        }
        // Because the flag is set first, an inject call that throws is never retried. The
        // unchecked cast assumes the runtime class is CrmVipRedeemActivity and that the component
        // implements CrmVipRedeemInjector.
        this.injected = true;
        ((CrmVipRedeemInjector) generatedComponent()).inject((CrmVipRedeemActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
}
