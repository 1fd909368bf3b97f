package tabledetailkeys;

/**
 * Key of MoveDishSelectSeatViewModel in the Hilt view model map: the view model's class name.
 */
public final class MoveDishSelectSeatViewModelKey {
  private MoveDishSelectSeatViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_table.table_detail.view_model.MoveDishSelectSeatViewModel";
  }
}
