/*
 * Provides Hilt injection for PaymentTerminalActivity on top of BaseActivity and swaps in Hilt's
 * view-model factory. Control runs from the constructor, which registers a context-available
 * listener, to injectActivity. injectActivity casts the component held by a lazily built
 * ActivityComponentManager to PaymentTerminalActivityInjector and injects this object.
 * componentManager, its lock and the injected flag are the shared state.
 */
package com.fensaren.phone_manage.payment_terminal;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

public abstract class Hilt_PaymentTerminalActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    /**
     * Lock object used only when creating componentManager.
     */
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_PaymentTerminalActivity() {
        registerInjectListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking needs both null tests: the outer one skips the lock once the
        // manager is built, and the inner one keeps two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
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
        // Repeat calls return early, so injection runs once.
        if (!injected) {
            injected = true;
            ((PaymentTerminalActivityInjector) generatedComponent()).injectPaymentTerminalActivity((PaymentTerminalActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
