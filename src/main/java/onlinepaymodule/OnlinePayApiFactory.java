package onlinepaymodule;

import api.ApiService;
import app.billing.BillingApiProvider;

public final class OnlinePayApiFactory {

  /**
   * Static, so callers pass the BillingApiProvider instance in themselves.
   */
  public static ApiService provide(BillingApiProvider instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getBillingApi());
  }
}
