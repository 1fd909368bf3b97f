package settlementkeys;

/**
 * Key of SettlementRecordViewModel in the Hilt view model map: the view model's class name.
 */
public final class SettlementRecordViewModelKey {
  private SettlementRecordViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.settlement.view_model.SettlementRecordViewModel";
  }
}
