/*
 * Base fragment that wires NewOrderFragment into Hilt. On attach, it wraps the host context once
 * and then injects the fragment a single time, using the FragmentComponentManager's component cast
 * to NewOrderFragmentInjector. getContext returns this wrapper, and the layout inflater is cloned
 * with a wrapper bound to the fragment, so both give a fragment-linked context. The manager is
 * built lazily and shared by generatedComponent and injectFragment. The default view model factory
 * is wrapped so Hilt can supply view models.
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

public abstract class Hilt_NewOrderFragment extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Wrapper built from the first attached context. It is never replaced, so later attaches keep
     * using it.
     */
    public ContextWrapper contextWrapper;
    /**
     * Loaded from the Hilt flag when the wrapper is first built, and false before that. When true,
     * getContext still returns the wrapper after the host context is gone.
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
        // When the flag is false and the fragment has no host context, this returns null, matching
        // the inherited getContext.
        if (super.getContext() == null && !this.disableGetContextFallback) {
            return null;
        }
        // Builds the wrapper here if getContext runs before onAttach has done so.
        initializeContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt-annotated view models come from Hilt's fragment factory, and all others go to the
        // inherited default.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // For one attach, AndroidX can also call onAttach(Activity) from onAttach(Context). The
        // wrapper null check and the injected flag stop any duplicate work.
        initializeContextWrapper();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater with a wrapper that carries this fragment, so views inflated here
        // see the fragment's context.
        return onGetLayoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        // Double-checked locking: once the volatile field is set the lock is skipped, and the
        // inner check prevents two managers when threads race.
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
        // The wrapper and the flag are set once, both from the super context present at that first
        // call.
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
        // The flag is set ahead of inject, so an exception there is not followed by a retry. The
        // cast needs the object to be a NewOrderFragment and the component to implement
        // NewOrderFragmentInjector.
        this.injected = true;
        ((NewOrderFragmentInjector) generatedComponent()).inject((NewOrderFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        boolean isSameActivity = true;
        ContextWrapper contextWrapper = this.contextWrapper;
        // A wrapper from a previous attach to a different activity makes this attach invalid. No
        // wrapper yet means any activity is fine.
        if (contextWrapper != null && dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) != activity) {
            isSameActivity = false;
        }
        // Throws on mismatch, because the wrapper and the injected dependencies were built for the
        // first activity.
        dagger.hilt.internal.Preconditions.checkState(isSameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeContextWrapper();
        injectFragment();
    }
}
