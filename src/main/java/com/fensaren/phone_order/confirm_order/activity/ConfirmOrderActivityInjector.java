/*
 * Declares the one call Hilt_ConfirmOrderActivity makes to inject a ConfirmOrderActivity.
 */
package com.fensaren.phone_order.confirm_order.activity;

public interface ConfirmOrderActivityInjector {
    void injectConfirmOrderActivity(ConfirmOrderActivity confirmOrderActivity);
}
