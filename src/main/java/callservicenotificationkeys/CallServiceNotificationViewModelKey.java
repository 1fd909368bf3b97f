package callservicenotificationkeys;

/**
 * Key of CallServiceNotificationViewModel in the Hilt view model map: the view model's class name.
 */
public final class CallServiceNotificationViewModelKey {
  private CallServiceNotificationViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel";
  }
}
