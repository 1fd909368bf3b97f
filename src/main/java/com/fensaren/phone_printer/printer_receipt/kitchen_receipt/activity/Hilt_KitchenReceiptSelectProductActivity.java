/*
 * Supplies dependency injection for a KitchenReceiptSelectProductActivity. Its constructor adds a
 * context-available listener, so injection waits until the activity has a context. The listener
 * calls injectActivity, which asks obtainComponentManager for the component, casts it to
 * KitchenReceiptSelectProductActivityComponent and injects this object cast to the concrete
 * activity. The manager is created at most once, guarded by a volatile field and a lock object,
 * and the injected flag stops repeat injection. getDefaultViewModelProviderFactory layers Hilt's
 * activity view-model factory over the inherited one.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_KitchenReceiptSelectProductActivity extends BaseActivity
        implements dagger.hilt.internal.GeneratedComponentManager {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_KitchenReceiptSelectProductActivity() {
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
                    // The second null check inside the lock stops a thread that waited here from
                    // replacing a manager that another thread just built.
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
            ((KitchenReceiptSelectProductActivityComponent) generatedComponent()).injectKitchenReceiptSelectProductActivity(
                    (KitchenReceiptSelectProductActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
