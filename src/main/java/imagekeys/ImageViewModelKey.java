package imagekeys;

/**
 * Key of ImageViewModel in the Hilt view model map: the view model's class name.
 */
public final class ImageViewModelKey {
  private ImageViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.project_common.view_model.ImageViewModel";
  }
}
