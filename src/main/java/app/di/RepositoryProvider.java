/*
 * Static factory returning ServiceModule's ApiService; Dagger's null check throws if the module
 * returns null.
 */
package app.di;

import api.ApiService;

public final class RepositoryProvider {

  public static ApiService provideRepository(ServiceModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideApiService());
  }
}
