package callservicekeys;

/**
 * Key of CallServiceViewModel in the Hilt view model map: the view model's class name.
 */
public final class CallServiceViewModelKey {
  private CallServiceViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel";
  }
}
