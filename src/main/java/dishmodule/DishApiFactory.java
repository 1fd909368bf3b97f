package dishmodule;

import app.service.BarTabServiceProvider;
import dish.DishMenuApi;

public final class DishApiFactory {

  /**
   * Static, so callers pass the BarTabServiceProvider instance in themselves.
   */
  public static DishMenuApi provide(BarTabServiceProvider instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getService());
  }
}
