package mainkeys;

/**
 * Key of WebSocketViewModel in the Hilt view model map: the view model's class name.
 */
public final class WebSocketViewModelKey {
  private WebSocketViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_app.main.view_model.WebSocketViewModel";
  }
}
