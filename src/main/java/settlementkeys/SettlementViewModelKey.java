package settlementkeys;

/**
 * Key of SettlementViewModel in the Hilt view model map: the view model's class name.
 */
public final class SettlementViewModelKey {
  private SettlementViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.settlement.view_model.SettlementViewModel";
  }
}
