/*
 * Injection entry point that Hilt_HistoryOrderFragment casts its component to before injecting the
 * fragment.
 */
package com.fensaren.phone_order.main_order.fragment;

public interface HistoryOrderFragmentInjector {
    void inject(HistoryOrderFragment historyOrderFragment);
}
