/*
 * Base fragment that connects UnpaidOrderFragment to Hilt. When attached, it creates one wrapper
 * around the host context and then injects once, via the FragmentComponentManager's component cast
 * to UnpaidOrderFragmentInjector. getContext returns that wrapper, and the layout inflater is
 * cloned with a wrapper holding this fragment, so code and views see a fragment-scoped context.
 * The component manager is built lazily and shared between generatedComponent and injectFragment.
 * The default view model factory is wrapped so Hilt can provide view models.
 */
package com.fensaren.phone_order.main_order.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseFragment;

public abstract class Hilt_UnpaidOrderFragment extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Built from the first attached context and never reset, so it outlives later attaches.
     */
    public ContextWrapper contextWrapper;
    /**
     * Set from the Hilt flag when the wrapper is created, and false until then. When true,
     * getContext returns the wrapper even without a host context.
     */
    public boolean disableGetContextFallback;
    public volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Returns null when there is no host context and the flag is false, matching the inherited
        // getContext.
        if (super.getContext() == null && !this.disableGetContextFallback) {
            return null;
        }
        // Creates the wrapper if getContext is reached before onAttach has made it.
        initializeContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory creates Hilt-annotated view models and sends all others to the
        // inherited factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // A single attach can run both onAttach overrides, because AndroidX forwards to
        // onAttach(Activity) when an activity hosts the fragment. Both calls below return early on
        // the repeat.
        initializeContextWrapper();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater with a wrapper bound to this fragment, so inflated views receive a
        // fragment-linked context.
        return onGetLayoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        // Double-checked locking: the volatile field lets the lock be skipped after creation, and
        // the locked recheck stops duplicate managers.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    public final void initializeContextWrapper() {
        // Both the wrapper and the flag are set only on this first call, from the current super
        // context.
        if (this.contextWrapper == null) {
            this.contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFallback = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    // Injects the fragment's dependencies only once.
    public void injectFragment() {
        if (this.injected) {
            return;
        }
        // Because the flag is set first, a failed inject is not retried. The cast requires the
        // fragment to be an UnpaidOrderFragment and the component to implement
        // UnpaidOrderFragmentInjector.
        this.injected = true;
        ((UnpaidOrderFragmentInjector) generatedComponent()).inject((UnpaidOrderFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        boolean isSameActivity = true;
        ContextWrapper contextWrapper = this.contextWrapper;
        // If an existing wrapper belongs to a different activity, the attach is marked invalid.
        // With no wrapper yet, any activity passes.
        if (contextWrapper != null && dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) != activity) {
            isSameActivity = false;
        }
        // Throws on mismatch, because the wrapper and the injected state stay tied to the first
        // activity.
        dagger.hilt.internal.Preconditions.checkState(isSameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeContextWrapper();
        injectFragment();
    }
}
