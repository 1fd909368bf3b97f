/*
 * Injects dependencies into a KitchenReceiptActivity once its context exists. The constructor
 * registers a listener, and when the context becomes available, injectActivity fetches the
 * activity component through a lazily built ActivityComponentManager and hands it the activity.
 * The injected flag limits this to one pass, and componentManager with componentLock yields a
 * single manager even when threads race. View models come from Hilt's activity factory, which
 * wraps the superclass default factory.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_KitchenReceiptActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {

    /**
     * Volatile so that the unlocked null check in obtainComponentManager sees a fully published
     * manager.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_KitchenReceiptActivity() {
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
            // Set before injecting, so a second context callback returns without injecting again.
            injected = true;
            ((KitchenReceiptActivityComponent) generatedComponent()).injectKitchenReceiptActivity(
                    (KitchenReceiptActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
