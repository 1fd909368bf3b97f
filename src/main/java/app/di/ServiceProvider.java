/*
 * Static factory returning ServiceModule's PrinterWorkState; if provideLocalStore returns null,
 * Dagger's check throws.
 */
package app.di;

import printer.state.PrinterWorkState;

public final class ServiceProvider {

  public static PrinterWorkState provideService(ServiceModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideLocalStore());
  }
}
