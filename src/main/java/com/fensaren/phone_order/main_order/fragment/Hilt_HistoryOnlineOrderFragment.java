/*
 * Base fragment that attaches HistoryOnlineOrderFragment to Hilt. Each attach path builds one
 * context wrapper from the host context and then injects once, using the lazily created
 * FragmentComponentManager's component cast to HistoryOnlineOrderFragmentInjector. getContext
 * hands out that wrapper, and the layout inflater is cloned with a wrapper carrying this fragment,
 * so both expose a fragment-scoped context. generatedComponent and injectFragment share the one
 * manager. The default view model factory is wrapped for Hilt view models.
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

public abstract class Hilt_HistoryOnlineOrderFragment extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManager {
    /**
     * Created from the first attached context and kept for the fragment's life. Nothing clears it,
     * so a later attach sees the old wrapper.
     */
    public ContextWrapper contextWrapper;
    /**
     * Stays false until initializeContextWrapper reads the Hilt flag. When true, getContext
     * returns the cached wrapper even without a host context.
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
        // A fragment that has no host context returns null while the flag is false, just as the
        // inherited getContext would.
        if (super.getContext() == null && !this.disableGetContextFallback) {
            return null;
        }
        // If getContext runs before onAttach has created the wrapper, it is created here instead.
        initializeContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt-annotated view models are built by Hilt's fragment factory. Any other view model
        // goes to the inherited factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        // One attach can reach both onAttach overrides, because AndroidX forwards
        // onAttach(Context) to onAttach(Activity) when there is an activity. Wrapper creation and
        // injection both skip the repeat.
        initializeContextWrapper();
        injectFragment();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // The cloned inflater carries a wrapper bound to this fragment, so views inflated with it
        // can reach the fragment rather than only its activity.
        return onGetLayoutInflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        // Double-checked locking: the lock is taken only while the volatile field is still null,
        // and the inner check stops a second manager being made.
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
        // The wrapper and the flag are both set only on the first call, from the same super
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
        // Because the flag is set first, a failing inject is not attempted again. The unchecked
        // cast assumes the runtime class is HistoryOnlineOrderFragment and that the component
        // implements HistoryOnlineOrderFragmentInjector.
        this.injected = true;
        ((HistoryOnlineOrderFragmentInjector) generatedComponent()).inject((HistoryOnlineOrderFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }

    @Override
    @CallSuper
    @MainThread
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        boolean isSameActivity = true;
        ContextWrapper contextWrapper = this.contextWrapper;
        // If a wrapper from an earlier attach points to a different activity, the attach is
        // treated as invalid. Before the first wrapper exists, any activity passes.
        if (contextWrapper != null && dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(contextWrapper) != activity) {
            isSameActivity = false;
        }
        // Throws on a mismatch, since the wrapper and the injected dependencies stay bound to the
        // first activity.
        dagger.hilt.internal.Preconditions.checkState(isSameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeContextWrapper();
        injectFragment();
    }
}
