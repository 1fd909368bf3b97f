/*
 * Injection entry point that Hilt_HistoryInStoreOrderFragment casts its component to before
 * injecting the fragment.
 */
package com.fensaren.phone_order.main_order.fragment;

public interface HistoryInStoreOrderFragmentInjector {
    void inject(HistoryInStoreOrderFragment historyInStoreOrderFragment);
}
