package tabledetailkeys;

/**
 * Key of MoveDishSelectDishViewModel in the Hilt view model map: the view model's class name.
 */
public final class MoveDishSelectDishViewModelKey {
  private MoveDishSelectDishViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_table.table_detail.view_model.MoveDishSelectDishViewModel";
  }
}
