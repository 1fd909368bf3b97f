package settlementkeys;

/**
 * Key of SettlementHistoryViewModel in the Hilt view model map: the view model's class name.
 */
public final class SettlementHistoryViewModelKey {
  private SettlementHistoryViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.settlement.view_model.SettlementHistoryViewModel";
  }
}
