package webviewkeys;

/**
 * Key of CommonWebViewViewModel in the Hilt view model map: the view model's class name.
 */
public final class CommonWebViewViewModelKey {
  private CommonWebViewViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.webview.view_model.CommonWebViewViewModel";
  }
}
