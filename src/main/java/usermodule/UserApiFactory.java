package usermodule;

import app.user.api.UserPermissionApi;

public final class UserApiFactory {

  /**
   * Static, so callers pass the UserModule instance in themselves.
   */
  public static UserPermissionApi provide(UserModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideUserApi());
  }
}
