package settlementkeys;

/**
 * Key of DeJaVooSettlementViewModel in the Hilt view model map: the view model's class name.
 */
public final class DeJaVooSettlementViewModelKey {
  private DeJaVooSettlementViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.settlement.view_model.DeJaVooSettlementViewModel";
  }
}
