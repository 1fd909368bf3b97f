/*
 * Declares the one call Hilt_PaymentTerminalModifyActivity makes to inject its activity.
 */
package com.fensaren.phone_manage.payment_terminal;

public interface PaymentTerminalModifyActivityInjector {
    void injectPaymentTerminalModifyActivity(PaymentTerminalModifyActivity paymentTerminalModifyActivity);
}
