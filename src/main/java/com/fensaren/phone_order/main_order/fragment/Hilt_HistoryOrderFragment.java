/*
 * Base fragment that connects HistoryOrderFragment to Hilt. Attaching creates a single context
 * wrapper around the host context and then injects the fragment once, through the
 * FragmentComponentManager's component cast to HistoryOrderFragmentInjector. getContext returns
 * that wrapper, and the layout inflater is cloned with a wrapper holding this fragment, so views
 * and callers see a fragment-bound context. The manager is created on first use and is shared by
 * generatedComponent and injection. The view model factory is wrapped so Hilt can provide view
 * models.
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

public abstract class Hilt_HistoryOrderFragment extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Set once by initializeContextWrapper from the first attached context and never cleared, so
     * every later attach reuses it.
     */
    public ContextWrapper contextWrapper;
    /**
     * False until the wrapper is built, then taken from the Hilt flag. When true, getContext
     * returns the wrapper even after detach.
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
        // While the flag is false, a fragment without a host context yields null here, the same
        // result the inherited getContext gives.
        if (super.getContext() == null && !this.disableGetContextFallback) {
            return null;
        }
        // Creates the wrapper lazily in case getContext is called before onAttach has built it.
        initializeContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory handles Hilt-annotated view models and delegates every other
        // view model to the inherited factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // AndroidX calls onAttach(Activity) from onAttach(Context) when the host has an activity,
        // so both overrides may run for one attach. The guards in initializeContextWrapper and
        // injectFragment make the second pass do nothing.
        initializeContextWrapper();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater with a context wrapper holding this fragment, so inflated views get
        // a context tied to the fragment.
        return onGetLayoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        // Double-checked locking: the volatile field allows the unlocked fast path, and the locked
        // recheck keeps creation to one manager.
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
        // Only the first call creates the wrapper and reads the flag, both from the current super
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
        // The flag is set before inject runs, so a thrown exception leaves the fragment marked and
        // a later call does not retry. The cast assumes the concrete fragment is a
        // HistoryOrderFragment and that the component implements HistoryOrderFragmentInjector.
        this.injected = true;
        ((HistoryOrderFragmentInjector) generatedComponent()).inject((HistoryOrderFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        boolean isSameActivity = true;
        ContextWrapper contextWrapper = this.contextWrapper;
        // An existing wrapper whose activity is not the new one marks the attach as invalid. A
        // first attach with no wrapper accepts any activity.
        if (contextWrapper != null && dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) != activity) {
            isSameActivity = false;
        }
        // Throws when the activities differ, since the wrapper and the injected state remain tied
        // to the first activity.
        dagger.hilt.internal.Preconditions.checkState(isSameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeContextWrapper();
        injectFragment();
    }
}
