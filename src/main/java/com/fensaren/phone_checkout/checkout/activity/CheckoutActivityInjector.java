/*
 * Contract the component fulfils to inject CheckoutActivity; Hilt_CheckoutActivity casts its
 * component to it.
 */
package com.fensaren.phone_checkout.checkout.activity;

public interface CheckoutActivityInjector {
    void injectCheckoutActivity(CheckoutActivity checkoutActivity);
}
