/*
 * Injects PaymentTerminalModifyActivity's dependencies via Hilt when its context becomes
 * available, and gives its view models Hilt's factory. The listener registered in the constructor
 * calls injectActivity. That method pulls the component from getComponentManager, which creates
 * the ActivityComponentManager once, casts it to PaymentTerminalModifyActivityInjector and passes
 * in this object, cast to the concrete activity.
 */
package com.fensaren.phone_manage.payment_terminal;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

public abstract class Hilt_PaymentTerminalModifyActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();
    /**
     * Set on the first injectActivity call; while it is true, later calls skip injection.
     */
    public boolean injected = false;

    public Hilt_PaymentTerminalModifyActivity() {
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
        // The unlocked check keeps later calls cheap; the locked one ensures only one manager is
        // built even under a race.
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
        if (!injected) {
            // Both casts assume the component implements the injector and this object is a
            // PaymentTerminalModifyActivity; otherwise a ClassCastException is thrown.
            injected = true;
            ((PaymentTerminalModifyActivityInjector) generatedComponent()).injectPaymentTerminalModifyActivity((PaymentTerminalModifyActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }
}
