/*
 * Lets the activity component inject a ReportSettingActivity instance's dependencies.
 */
package com.fensaren.phone_report.setting.activity;

public interface ReportSettingActivityInjector {
  void injectReportSettingActivity(ReportSettingActivity activity);
}
