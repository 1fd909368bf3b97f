package ordermodule;

import app.data.api.OrderApi;

public final class OrderApiFactory {

  /**
   * Static, so callers pass the OrderModule instance in themselves.
   */
  public static OrderApi provide(OrderModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideOrderApi());
  }
}
