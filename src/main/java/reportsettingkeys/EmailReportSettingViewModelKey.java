package reportsettingkeys;

/**
 * Key of EmailReportSettingViewModel in the Hilt view model map: the view model's class name.
 */
public final class EmailReportSettingViewModelKey {
  private EmailReportSettingViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel";
  }
}
