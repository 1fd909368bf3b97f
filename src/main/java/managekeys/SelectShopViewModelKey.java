package managekeys;

/**
 * Key of SelectShopViewModel in the Hilt view model map: the view model's class name.
 */
public final class SelectShopViewModelKey {
  private SelectShopViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_manage.manage.view_model.SelectShopViewModel";
  }
}
