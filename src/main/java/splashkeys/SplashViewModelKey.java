package splashkeys;

/**
 * Key of SplashViewModel in the Hilt view model map: the view model's class name.
 */
public final class SplashViewModelKey {
  private SplashViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_app.splash.view_model.SplashViewModel";
  }
}
