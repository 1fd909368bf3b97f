package paymentterminalkeys;

/**
 * Key of PaymentTerminalViewModel in the Hilt view model map: the view model's class name.
 */
public final class PaymentTerminalViewModelKey {
  private PaymentTerminalViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_manage.payment_terminal.view_model.PaymentTerminalViewModel";
  }
}
