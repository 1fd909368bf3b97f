/*
 * Injection entry point that Hilt_HistoryOnlineOrderFragment casts its component to before
 * injecting the fragment.
 */
package com.fensaren.phone_order.main_order.fragment;

public interface HistoryOnlineOrderFragmentInjector {
    void inject(HistoryOnlineOrderFragment historyOnlineOrderFragment);
}
