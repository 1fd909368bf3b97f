package settlementkeys;

/**
 * Key of SaveEditTipsPreviewViewModel in the Hilt view model map: the view model's class name.
 */
public final class SaveEditTipsPreviewViewModelKey {
  private SaveEditTipsPreviewViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.settlement.view_model.SaveEditTipsPreviewViewModel";
  }
}
