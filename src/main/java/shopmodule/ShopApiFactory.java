package shopmodule;

import api3.ShopApi;

public final class ShopApiFactory {

  /**
   * Static, so callers pass the CheckoutModule instance in themselves.
   */
  public static ShopApi provide(CheckoutModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideShopApi());
  }
}
