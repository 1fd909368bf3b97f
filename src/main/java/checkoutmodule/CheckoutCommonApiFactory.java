package checkoutmodule;

import app.api.checkout.PaymentDeviceApi;

public final class CheckoutCommonApiFactory {

  /**
   * Static, so callers pass the PrinterModule instance in themselves.
   */
  public static PaymentDeviceApi provide(PrinterModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideCheckoutCommonApi());
  }
}
