package tipskeys;

/**
 * Key of TipsSettingViewModel in the Hilt view model map: the view model's class name.
 */
public final class TipsSettingViewModelKey {
  private TipsSettingViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_checkout.tips.viewmodel.TipsSettingViewModel";
  }
}
