package managekeys;

/**
 * Key of SettingViewModel in the Hilt view model map: the view model's class name.
 */
public final class SettingViewModelKey {
  private SettingViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_manage.manage.view_model.SettingViewModel";
  }
}
