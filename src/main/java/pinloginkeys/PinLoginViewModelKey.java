package pinloginkeys;

/**
 * Key of PinLoginViewModel in the Hilt view model map: the view model's class name.
 */
public final class PinLoginViewModelKey {
  private PinLoginViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_login.pin.viewModel.PinLoginViewModel";
  }
}
