package loginkeys;

/**
 * Key of LoginViewModel in the Hilt view model map: the view model's class name.
 */
public final class LoginViewModelKey {
  private LoginViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_login.password.view_model.LoginViewModel";
  }
}
