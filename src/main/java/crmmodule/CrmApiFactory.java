package crmmodule;

import app.crm.api.CrmApi;

public final class CrmApiFactory {

  /**
   * Static, so callers pass the ActivityModule instance in themselves.
   */
  public static CrmApi provide(ActivityModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideCrmApi());
  }
}
