/*
 * Contract the component fulfils to inject CheckoutHistoryActivity; Hilt_CheckoutHistoryActivity
 * casts its component to it.
 */
package com.fensaren.phone_checkout.checkout_history.activity;

public interface CheckoutHistoryActivityInjector {
    void injectCheckoutHistoryActivity(CheckoutHistoryActivity checkoutHistoryActivity);
}
