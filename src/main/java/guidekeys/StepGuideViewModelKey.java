package guidekeys;

/**
 * Key of StepGuideViewModel in the Hilt view model map: the view model's class name.
 */
public final class StepGuideViewModelKey {
  private StepGuideViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.guide.StepGuideViewModel";
  }
}
