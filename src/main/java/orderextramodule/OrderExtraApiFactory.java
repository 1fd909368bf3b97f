package orderextramodule;

import app.api.ApiRepository;
import api.ApiService;

public final class OrderExtraApiFactory {

  /**
   * Static, so callers pass the ApiRepository instance in themselves.
   */
  public static ApiService provide(ApiRepository instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getApiService());
  }
}
