package checkoutmodule;

import app.api.checkout.CheckoutApi;

public final class CheckoutApiFactory {

  /**
   * Static, so callers pass the PrinterModule instance in themselves.
   */
  public static CheckoutApi provide(PrinterModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideCheckoutApi());
  }
}
