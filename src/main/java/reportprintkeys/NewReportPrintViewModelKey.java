package reportprintkeys;

/**
 * Key of NewReportPrintViewModel in the Hilt view model map: the view model's class name.
 */
public final class NewReportPrintViewModelKey {
  private NewReportPrintViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel";
  }
}
