package scankeys;

/**
 * Key of ScanViewModel in the Hilt view model map: the view model's class name.
 */
public final class ScanViewModelKey {
  private ScanViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_scan.view_model.ScanViewModel";
  }
}
