/*
 * Lets the activity component inject a ScanActivity instance's dependencies.
 */
package com.fensaren.phone_scan.activity;

public interface ScanActivityInjector {
    void injectScanActivity(ScanActivity activity);
}
