/*
 * Injects a call-service fragment when it attaches, and gives it a context and an inflater tied to
 * its component. Each onAttach overload calls initialize(), which wraps the host context once, and
 * then inject(), which runs at most once. generatedComponent() reaches a FragmentComponentManager
 * that is created lazily under componentLock. getContext() returns the wrapper rather than the raw
 * context, so lookups made through the fragment's context and its inflated views see the same
 * component.
 */
package com.fensaren.phone_manage.call_service.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import com.fensaren.phone_common.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class Hilt_CallServiceFragment extends BaseFragment implements dagger.hilt.internal.GeneratedComponentManager {
  /**
   * Created once by initialize() from the host context. Nothing here clears it, so it keeps the
   * first host's wrapper after detach.
   */
  public ContextWrapper componentContext;

  /**
   * Read once in initialize() from the host context. It lets getContext() still return the wrapper
   * after super.getContext() has become null.
   */
  public boolean isHiltContext;

  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Not attached yet: only hand out the wrapped context when the flag read in initialize() allows it
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    // After attach this returns the cached wrapper, never the raw host context.
    initialize();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    // This must follow super.onAttach, because initialize() reads super.getContext(), which is
    // still null before attach.
    initialize();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning keeps the inflater's settings but swaps in a context bound to this fragment, so
    // views inflated here can reach its component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initialize() {
    // The null check makes later calls return at once and keeps the first wrapper and flag.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      isHiltContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void inject() {
    if (!injected) {
      // Set first, so the second onAttach overload, or a repeated attach, skips injection.
      injected = true;
      ((CallServiceFragmentInjector) generatedComponent()).inject((CallServiceFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  @CallSuper
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // A wrapper left from an earlier attach must belong to this same activity; otherwise the stale
    // wrapper would point at the old host, so checkState fails with the given message.
    Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    // If the other onAttach overload has already run for this attach, initialize() and inject() do
    // nothing here.
    initialize();
    inject();
  }
}
