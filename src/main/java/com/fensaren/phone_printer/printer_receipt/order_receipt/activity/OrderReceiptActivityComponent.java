/*
 * Declares the one method Hilt_OrderReceiptActivity calls to inject an OrderReceiptActivity.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.activity;

public interface OrderReceiptActivityComponent {
    void injectOrderReceiptActivity(OrderReceiptActivity orderReceiptActivity);
}
