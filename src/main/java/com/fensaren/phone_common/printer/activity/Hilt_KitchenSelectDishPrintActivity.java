/*
 * Ties the activity to Hilt by extending BaseActivity. Construction registers a context-available
 * listener. The listener calls inject(), which fetches the activity component and injects this
 * instance as a KitchenSelectDishPrintActivity. The component is obtained through one
 * ActivityComponentManager, created lazily under a lock on componentManagerLock. View models are
 * made by a Hilt factory that delegates to the superclass factory for view models that are not
 * Hilt view models.
 */
package com.fensaren.phone_common.printer.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.ui.base.BaseActivity;

public abstract class Hilt_KitchenSelectDishPrintActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Null until first requested. Volatile so that the unlocked read in getComponentManager() sees
     * a completely constructed manager.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    public Hilt_KitchenSelectDishPrintActivity() {
        super();
        // Registering here ensures injection is scheduled before the activity receives its
        // context.
        _initHiltInternal();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    // A second null check under the lock means simultaneous first callers share
                    // one manager.
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // The flag is set ahead of injection, so inject() only injects once per instance.
            injected = true;
            ((KitchenSelectDishPrintActivityInjector) generatedComponent()).inject((KitchenSelectDishPrintActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
