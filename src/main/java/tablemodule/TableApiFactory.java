package tablemodule;

import tableapi.TableApi;

public final class TableApiFactory {

  /**
   * Static, so callers pass the ShopModule instance in themselves.
   */
  public static TableApi provide(ShopModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideTableApi());
  }
}
