package managekeys;

/**
 * Key of AccountDeleteViewModel in the Hilt view model map: the view model's class name.
 */
public final class AccountDeleteViewModelKey {
  private AccountDeleteViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_manage.manage.view_model.AccountDeleteViewModel";
  }
}
