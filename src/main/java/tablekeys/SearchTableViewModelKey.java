package tablekeys;

/**
 * Key of SearchTableViewModel in the Hilt view model map: the view model's class name.
 */
public final class SearchTableViewModelKey {
  private SearchTableViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_table.table.view_model.SearchTableViewModel";
  }
}
