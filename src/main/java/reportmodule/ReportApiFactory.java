package reportmodule;

import api.ReportApi;
import store.services.StoreServices;

public final class ReportApiFactory {

  /**
   * Static, so callers pass the StoreServices instance in themselves.
   */
  public static ReportApi provide(StoreServices instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getService());
  }
}
