/*
 * Injection entry point that Hilt_OrderFragment casts its component to before injecting the
 * fragment.
 */
package com.fensaren.phone_order.main_order.fragment;

public interface OrderFragmentInjector {
    void inject(OrderFragment orderFragment);
}
