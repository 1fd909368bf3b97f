package tabledetailkeys;

/**
 * Key of TableDetailViewModel in the Hilt view model map: the view model's class name.
 */
public final class TableDetailViewModelKey {
  private TableDetailViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel";
  }
}
