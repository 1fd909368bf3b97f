/*
 * Declares the one method Hilt_KitchenReceiptActivity calls to inject a KitchenReceiptActivity.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity;

public interface KitchenReceiptActivityComponent {
    void injectKitchenReceiptActivity(KitchenReceiptActivity kitchenReceiptActivity);
}
