/*
 * Injects dependencies into TableFragment through Hilt when it attaches to an activity. Each
 * onAttach overload first builds a context wrapper tied to the fragment component manager, once
 * per instance, and then injects through TableFragmentInjector. The injected flag makes only the
 * first attach inject. getContext returns that wrapper instead of the raw host context, and
 * onGetLayoutInflater clones the inflater around a similar wrapper so inflated views see it. The
 * Activity overload also rejects a second attach to a different activity.
 */
package com.fensaren.phone_table.table.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManager;

import com.fensaren.phone_common.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class Hilt_TableFragment extends BaseFragment implements GeneratedComponentManager {
    /**
     * Built on first attach from the host context and never cleared in this class; getContext
     * hands it out.
     */
    public ContextWrapper contextWrapper;
    /**
     * Read from a Hilt flag when the wrapper is built; when true, getContext keeps returning the
     * wrapper even after the host context is gone.
     */
    public boolean disableGetContextFallback;

    public volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Before attachment there is no context to wrap unless the fallback is disabled
        if (super.getContext() == null && !disableGetContextFallback) {
            return null;
        }
        // After attach this returns the same cached wrapper object on every call.
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        // The wrapper is built before injection, so getContext already returns it while and after
        // members are injected.
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // cloneInContext keeps the inflater's configuration but gives inflated views a context
        // wrapper linked to this fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        // Double-checked locking: only the first caller creates the manager, and the volatile
        // field lets later callers skip the lock.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Both fields are set together only on the first call, so a later reattach keeps the
            // first context and flag.
            disableGetContextFallback = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void injectFragment() {
        if (!injected) {
            // Both onAttach overloads reach here; setting the flag first means the fragment is
            // injected only once per instance.
            injected = true;
            ((TableFragmentInjector) generatedComponent()).injectTableFragment(((TableFragment) UnsafeCasts.unsafeCast(this)));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // A first attach has a null wrapper and always passes; a reattach to a different activity
        // would keep a wrapper for the old one, so the check fails instead.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different " + "Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectFragment();
    }
}
