/*
 * Gives PollService Hilt injection: onCreate calls inject before the platform's onCreate, and
 * inject casts the generated component to PollServiceInjector and injects the service. The
 * component manager is created on first use, with double-checked locking on lock.
 */
package com.fensaren.data.delivery.common.service;

import androidx.annotation.CallSuper;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

/**
 * Injection base for PollService: the component is built lazily, and the service's fields
 * are injected once on creation.
 */
public abstract class Hilt_PollService extends Service implements GeneratedComponentManager {
    public volatile ServiceComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    @Override
    @CallSuper
    public void onCreate() {
        // Injecting before super.onCreate sets the fields before the service starts any work.
        inject();
        super.onCreate();
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ServiceComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                // The second check under the lock keeps two threads from creating two managers;
                // volatile makes the stored manager visible to other threads.
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public void inject() {
        if (!this.injected) {
            // The flag is set before injecting, so a repeated inject call skips injection.
            this.injected = true;
            ((PollServiceInjector) generatedComponent()).injectPollService((PollService) UnsafeCasts.unsafeCast(this));
        }
    }
}
