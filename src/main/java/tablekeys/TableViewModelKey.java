package tablekeys;

/**
 * Key of TableViewModel in the Hilt view model map: the view model's class name.
 */
public final class TableViewModelKey {
  private TableViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_table.table.view_model.TableViewModel";
  }
}
