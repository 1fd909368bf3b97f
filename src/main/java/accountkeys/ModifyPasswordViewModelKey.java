package accountkeys;

/**
 * Key of ModifyPasswordViewModel in the Hilt view model map: the view model's class name.
 */
public final class ModifyPasswordViewModelKey {
  private ModifyPasswordViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel";
  }
}
