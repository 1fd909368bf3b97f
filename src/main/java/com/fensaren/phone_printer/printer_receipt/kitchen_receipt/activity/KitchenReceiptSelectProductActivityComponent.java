/*
 * Declares the one method Hilt_KitchenReceiptSelectProductActivity calls to inject a
 * KitchenReceiptSelectProductActivity instance.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity;

public interface KitchenReceiptSelectProductActivityComponent {
    void injectKitchenReceiptSelectProductActivity(KitchenReceiptSelectProductActivity kitchenReceiptSelectProductActivity);
}
