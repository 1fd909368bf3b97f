/*
 * Declares the one method Hilt_ReportSendEmailActivity calls to inject a ReportSendEmailActivity.
 */
package com.fensaren.phone_report.email.activity;

public interface ReportSendEmailActivityComponent {
    void injectReportSendEmailActivity(ReportSendEmailActivity reportSendEmailActivity);
}
