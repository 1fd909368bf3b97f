/*
 * Declares the one method Hilt_PrinterTypeListActivity calls to inject a PrinterTypeListActivity.
 */
package com.fensaren.phone_printer.printer_type_list.activity;

public interface PrinterTypeListActivityComponent {
    void injectPrinterTypeListActivity(PrinterTypeListActivity printerTypeListActivity);
}
