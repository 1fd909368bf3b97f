package schedulemodule;

import app.account.AccountApiProvider;
import app.shiftsettlement.api.ShiftSettlementApi;

public final class ChangeScheduleApiFactory {

  /**
   * Static, so callers pass the AccountApiProvider instance in themselves.
   */
  public static ShiftSettlementApi provide(AccountApiProvider instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getAccountApi());
  }
}
