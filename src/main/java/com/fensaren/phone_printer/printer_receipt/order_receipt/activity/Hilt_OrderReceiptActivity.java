/*
 * Wires an OrderReceiptActivity into its dependency component as soon as a context is available.
 * Registering the listener in the constructor ties injection to the activity's context-available
 * event, not to any subclass code. injectActivity then goes through obtainComponentManager, which
 * builds one ActivityComponentManager with double-checked locking, and calls
 * injectOrderReceiptActivity with this activity. A boolean flag makes later calls no-ops. The
 * default view-model factory is replaced by Hilt's activity factory, built around the superclass
 * factory.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_OrderReceiptActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_OrderReceiptActivity() {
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
        // Not final, so a subclass can return a different manager; obtainComponentManager calls it
        // only while the field is still null.
        return new ActivityComponentManager(this);
    }

    public void injectActivity() {
        if (!injected) {
            // Marked first so that re-entry or a repeated callback skips the inject call.
            injected = true;
            ((OrderReceiptActivityComponent) generatedComponent()).injectOrderReceiptActivity(
                    (OrderReceiptActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
