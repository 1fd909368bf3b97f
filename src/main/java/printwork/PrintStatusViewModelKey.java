package printwork;

/**
 * Key of PrintStatusViewModel in the Hilt view model map: the view model's class name.
 */
public final class PrintStatusViewModelKey {
  private PrintStatusViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.data.printer.work.PrintStatusViewModel";
  }
}
