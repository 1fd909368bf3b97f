package managemodule;

import api.ShopApi;
import shop.services.ShopServices;

public final class CallServiceApiFactory {

  /**
   * Static, so callers pass the ShopServices instance in themselves.
   */
  public static ShopApi provide(ShopServices instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getPrimaryService());
  }
}
