/*
 * Declares the one method Hilt_ReportActivity calls to inject a ReportActivity.
 */
package com.fensaren.phone_report.main_report.activity;

public interface ReportActivityComponent {
    void injectReportActivity(ReportActivity reportActivity);
}
