package accountkeys;

/**
 * Key of AccountViewModel in the Hilt view model map: the view model's class name.
 */
public final class AccountViewModelKey {
  private AccountViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_manage.account.view_model.AccountViewModel";
  }
}
