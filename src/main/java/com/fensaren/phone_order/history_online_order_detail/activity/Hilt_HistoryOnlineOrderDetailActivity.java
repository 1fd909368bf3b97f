/*
 * Base activity that wires HistoryOnlineOrderDetailActivity into Hilt. The constructor registers a
 * context-available listener, and that callback calls injectActivity. injectActivity gets the
 * component from an ActivityComponentManager built on first use, casts it to
 * HistoryOnlineOrderDetailInjector and injects this instance once. generatedComponent reads from
 * the same manager. The view model factory is wrapped so Hilt can provide view models.
 */
package com.fensaren.phone_order.history_online_order_detail.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

public abstract class Hilt_HistoryOnlineOrderDetailActivity extends GlobalNotificationActivity implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Built once on demand by getComponentManager. Its volatile read ensures callers see the
     * manager only after its construction is complete.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * True once injection has started, so later injectActivity calls return immediately.
     */
    public boolean injected = false;

    public Hilt_HistoryOnlineOrderDetailActivity() {
        // Defers injection to the context-available callback instead of the constructor.
        registerOnContextAvailableListener();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory handles Hilt-annotated view models and delegates every other
        // view model to the inherited default factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Injects dependencies as soon as a context becomes available.
    public final void registerOnContextAvailableListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_HistoryOnlineOrderDetailActivity.this.injectActivity();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking: the unlocked check is the fast path, and the locked recheck
        // means only one of several racing threads creates the manager.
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
        // Setting the flag before inject means a failure inside inject is not retried on a later
        // call. The cast is valid only if this object is a HistoryOnlineOrderDetailActivity and
        // the component implements HistoryOnlineOrderDetailInjector.
        this.injected = true;
        ((HistoryOnlineOrderDetailInjector) generatedComponent()).inject((HistoryOnlineOrderDetailActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
}
