/*
 * Injection entry point that Hilt_UnpaidOrderFragment casts its component to before injecting the
 * fragment.
 */
package com.fensaren.phone_order.main_order.fragment;

public interface UnpaidOrderFragmentInjector {
    void inject(UnpaidOrderFragment unpaidOrderFragment);
}
