package loginmodule;

import app.service.api3.Api3Provider;
import user.api.UserAuthApi;

public final class LoginApiFactory {

  /**
   * Static, so callers pass the Api3Provider instance in themselves.
   */
  public static UserAuthApi provide(Api3Provider instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getDataService3());
  }
}
