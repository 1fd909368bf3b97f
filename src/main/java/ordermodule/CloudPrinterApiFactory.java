package ordermodule;

import app.data.api.PrintApi;

public final class CloudPrinterApiFactory {

  /**
   * Static, so callers pass the OrderModule instance in themselves.
   */
  public static PrintApi provide(OrderModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideCloudPrinterApi());
  }
}
