package settlementkeys;

/**
 * Key of SettlementSettingViewModel in the Hilt view model map: the view model's class name.
 */
public final class SettlementSettingViewModelKey {
  private SettlementSettingViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.settlement.view_model.SettlementSettingViewModel";
  }
}
