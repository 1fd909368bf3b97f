package mainreportkeys;

/**
 * Key of NewReportViewModel in the Hilt view model map: the view model's class name.
 */
public final class NewReportViewModelKey {
  private NewReportViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_report.main_report.view_model.NewReportViewModel";
  }
}
