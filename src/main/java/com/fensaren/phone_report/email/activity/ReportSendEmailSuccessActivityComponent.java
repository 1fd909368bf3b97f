/*
 * Declares the one method Hilt_ReportSendEmailSuccessActivity calls to inject a
 * ReportSendEmailSuccessActivity.
 */
package com.fensaren.phone_report.email.activity;

public interface ReportSendEmailSuccessActivityComponent {
    void injectReportSendEmailSuccessActivity(ReportSendEmailSuccessActivity reportSendEmailSuccessActivity);
}
