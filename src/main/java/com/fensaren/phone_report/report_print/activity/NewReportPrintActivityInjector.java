/*
 * Lets the activity component inject a NewReportPrintActivity instance's dependencies.
 */
package com.fensaren.phone_report.report_print.activity;

public interface NewReportPrintActivityInjector {
    void injectNewReportPrintActivity(NewReportPrintActivity activity);
}
