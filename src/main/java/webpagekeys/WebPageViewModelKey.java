package webpagekeys;

/**
 * Key of WebPageViewModel in the Hilt view model map: the view model's class name.
 */
public final class WebPageViewModelKey {
  private WebPageViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.web_page.view_model.WebPageViewModel";
  }
}
