/*
 * Base fragment that connects HistoryInStoreOrderFragment to Hilt. On attach, it builds a context
 * wrapper around the host context and then injects the fragment once, through the
 * FragmentComponentManager's component cast to HistoryInStoreOrderFragmentInjector. getContext
 * returns that same wrapper, and the layout inflater is cloned with a similar wrapper, so code
 * using either sees a context tied to this fragment. The component manager is created lazily and
 * shared by generatedComponent and injectFragment. The view model factory is wrapped so Hilt can
 * supply view models.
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

public abstract class Hilt_HistoryInStoreOrderFragment extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Built by initializeContextWrapper from the first attached context and never reset, so later
     * attaches reuse it.
     */
    public ContextWrapper contextWrapper;
    /**
     * Read from the Hilt flag when the wrapper is built, and false until then. When true,
     * getContext keeps returning the wrapper even after the fragment has no context.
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
        // With the flag false, a fragment with no host context returns null here, the same as the
        // inherited getContext, instead of handing out a stale wrapper.
        if (super.getContext() == null && !this.disableGetContextFallback) {
            return null;
        }
        // Builds the wrapper on demand, so getContext works even when it is called before this
        // class's onAttach code has run.
        initializeContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory builds Hilt-annotated view models and passes all others to the
        // inherited default factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // The AndroidX Fragment's onAttach(Context) forwards to onAttach(Activity) when the host
        // has an activity, so both overrides can run for one attach. The null check in
        // initializeContextWrapper and the injected flag turn the second run into a no-op.
        initializeContextWrapper();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater with a wrapper that carries this fragment, so views inflated for the
        // fragment get a context linked to it rather than only to the activity.
        return onGetLayoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        // Double-checked locking on componentManagerLock. The volatile field lets the outer check
        // skip the lock safely once the manager exists.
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
        // Only the first call builds the wrapper. The flag is read from the same super context at
        // that moment and is not updated afterwards.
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
        // The flag is set before inject runs, so an inject that throws is not retried. The cast
        // requires the concrete fragment to be a HistoryInStoreOrderFragment and the component to
        // implement HistoryInStoreOrderFragmentInjector.
        this.injected = true;
        ((HistoryInStoreOrderFragmentInjector) generatedComponent()).inject((HistoryInStoreOrderFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        boolean isSameActivity = true;
        // A wrapper left from an earlier attach whose activity differs from the new one marks this
        // attach as invalid. With no wrapper yet, any activity is accepted.
        if (contextWrapper != null && dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) != activity) {
            isSameActivity = false;
        }
        // Throws when the activities differ, because the wrapper and the injected fields belong to
        // the first activity and are never rebuilt.
        dagger.hilt.internal.Preconditions.checkState(isSameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeContextWrapper();
        injectFragment();
    }
}
