package managemodule;

import api.ShopSettingsApi;
import shop.services.ShopServices;

public final class MessageCenterApiFactory {

  /**
   * Static, so callers pass the ShopServices instance in themselves.
   */
  public static ShopSettingsApi provide(ShopServices instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getSecondaryService());
  }
}
