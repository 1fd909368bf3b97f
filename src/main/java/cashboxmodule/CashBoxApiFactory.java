package cashboxmodule;

import app.service.api2.Api2Provider;
import cashdrawer.api.CashDrawerApi;

public final class CashBoxApiFactory {

  /**
   * Static, so callers pass the Api2Provider instance in themselves.
   */
  public static CashDrawerApi provide(Api2Provider instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getDataService2());
  }
}
