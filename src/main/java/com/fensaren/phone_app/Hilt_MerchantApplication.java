/*
 * Hilt base for MerchantApplication. It holds an application component manager whose supplier
 * builds the DaggerAppComponent, and it injects the application in onCreate. Both
 * generatedComponent and componentManager go through that one holder.
 */
package com.fensaren.phone_app;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import injection.MerchantApplicationInjector;

public abstract class Hilt_MerchantApplication extends Application implements GeneratedComponentManager {
    /**
     * Final and assigned at construction, so every caller reaches this same manager, whose
     * supplier receives the application itself.
     */
    public final ApplicationComponentManager componentManagerHolder = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            // The application itself is passed to ApplicationContextModule, so bindings from that
            // module can reach it.
            return DaggerAppComponent.builder().applicationModule(new ApplicationContextModule(Hilt_MerchantApplication.this)).build();
        }
    });
    public boolean injected = false;

    @Override
    @CallSuper
    public void onCreate() {
        // Injecting before super.onCreate puts the dependencies in place before the base
        // Application start-up code runs.
        inject();
        super.onCreate();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManagerHolder().generatedComponent();
    }

    /**
     * Exposes the same holder through the plain GeneratedComponentManager type.
     */
    public GeneratedComponentManager componentManager() {
        return getComponentManagerHolder();
    }

    public final ApplicationComponentManager getComponentManagerHolder() {
        return this.componentManagerHolder;
    }

    public void inject() {
        // The flag is set before injecting, so a second call skips injection.
        if (!this.injected) {
            this.injected = true;
            ((MerchantApplicationInjector) generatedComponent()).injectMerchantApplication((MerchantApplication) UnsafeCasts.unsafeCast(this));
        }
    }
}
