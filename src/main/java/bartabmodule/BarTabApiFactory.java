package bartabmodule;

import api2.BarTabApi;

public final class BarTabApiFactory {

  /**
   * Static, so callers pass the ActivityRetainedModule instance in themselves.
   */
  public static BarTabApi provide(ActivityRetainedModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideBarTabApi());
  }
}
