/*
 * Declares the single method through which the component injects a CallServiceFragment.
 */
package com.fensaren.phone_manage.call_service.fragment;

public interface CallServiceFragmentInjector {
  void inject(CallServiceFragment callServiceFragment);
}
