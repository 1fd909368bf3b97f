/*
 * Declares the one call Hilt_PaymentTerminalActivity makes to inject a PaymentTerminalActivity.
 */
package com.fensaren.phone_manage.payment_terminal;

public interface PaymentTerminalActivityInjector {
    void injectPaymentTerminalActivity(PaymentTerminalActivity paymentTerminalActivity);
}
