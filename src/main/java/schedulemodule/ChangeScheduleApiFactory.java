package schedulemodule;

import app.account.AccountApiProvider;
import app.galneza.api.GalneZaApi;

public final class ChangeScheduleApiFactory {

  /**
   * Static, so callers pass the AccountApiProvider instance in themselves.
   */
  public static GalneZaApi provide(AccountApiProvider instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getAccountApi());
  }
}
