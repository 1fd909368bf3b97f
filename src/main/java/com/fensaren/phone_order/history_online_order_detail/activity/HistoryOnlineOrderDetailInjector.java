/*
 * Injection entry point that Hilt_HistoryOnlineOrderDetailActivity casts its component to before
 * injecting.
 */
package com.fensaren.phone_order.history_online_order_detail.activity;

public interface HistoryOnlineOrderDetailInjector {
    void inject(HistoryOnlineOrderDetailActivity historyOnlineOrderDetailActivity);
}
