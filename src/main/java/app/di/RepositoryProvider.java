package app.di;

import api.ApiService;

public final class RepositoryProvider implements vc.a_2 {

  /**
   * Static, so callers pass the ServiceModule instance in themselves.
   */
  public static ApiService provideRepository(ServiceModule instance) {
    return dc.b.c(instance.provideApiService());
  }
}
