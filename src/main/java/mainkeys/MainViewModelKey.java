package mainkeys;

/**
 * Key of MainViewModel in the Hilt view model map: the view model's class name.
 */
public final class MainViewModelKey {
  private MainViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_app.main.view_model.MainViewModel";
  }
}
