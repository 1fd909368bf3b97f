package settlementkeys;

/**
 * Key of EnterTipsViewModel in the Hilt view model map: the view model's class name.
 */
public final class EnterTipsViewModelKey {
  private EnterTipsViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel";
  }
}
