/*
 * Injection entry point that Hilt_NewOrderFragment casts its component to before injecting the
 * fragment.
 */
package com.fensaren.phone_order.main_order.fragment;

public interface NewOrderFragmentInjector {
    void inject(NewOrderFragment newOrderFragment);
}
