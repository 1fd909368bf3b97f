package reportemailkeys;

/**
 * Key of ReportSendEmailViewModel in the Hilt view model map: the view model's class name.
 */
public final class ReportSendEmailViewModelKey {
  private ReportSendEmailViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel";
  }
}
