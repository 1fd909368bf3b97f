package shiftkeys;

/**
 * Key of ShiftViewModel in the Hilt view model map: the view model's class name.
 */
public final class ShiftViewModelKey {
  private ShiftViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.manage.shift.view_model.ShiftViewModel";
  }
}
