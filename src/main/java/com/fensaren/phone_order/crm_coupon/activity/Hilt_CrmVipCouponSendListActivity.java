/*
 * Base activity that connects CrmVipCouponSendListActivity to Hilt injection. The constructor
 * registers a context-available listener, and that listener calls injectActivity. injectActivity
 * takes the component from the lazily built ActivityComponentManager, casts it to
 * CrmVipCouponSendListInjector and injects this instance. generatedComponent and injection share
 * one manager. The default view model factory is replaced so Hilt can supply view models.
 */
package com.fensaren.phone_order.crm_coupon.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_CrmVipCouponSendListActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Created on first use by getComponentManager. It is volatile, so a thread that sees it
     * non-null also sees a fully built manager.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Guards injectActivity so that repeated listener calls or direct calls inject at most once.
     */
    public boolean injected = false;

    public Hilt_CrmVipCouponSendListActivity() {
        // Registering here defers injection until a context is available, instead of running it
        // inside the constructor.
        registerOnContextAvailableListener();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the inherited factory so Hilt-annotated view models are built by Hilt, while other
        // view models still use the inherited factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Injects dependencies as soon as a context becomes available.
    public final void registerOnContextAvailableListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_CrmVipCouponSendListActivity.this.injectActivity();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking: the outer check skips the lock once the manager exists, and the
        // inner check stops two racing threads from both creating one.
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
        // The flag is set before inject runs, so if inject throws, later calls return early and do
        // not retry. The cast of this only holds when the concrete activity is a
        // CrmVipCouponSendListActivity, and the component must implement
        // CrmVipCouponSendListInjector.
        this.injected = true;
        ((CrmVipCouponSendListInjector) generatedComponent()).inject((CrmVipCouponSendListActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
}
