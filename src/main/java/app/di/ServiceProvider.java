package app.di;

import printer.state.PrinterWorkState;

public final class ServiceProvider implements vc.a_2 {

  /**
   * Static, so callers pass the ServiceModule instance in themselves.
   */
  public static PrinterWorkState provideService(ServiceModule instance) {
    return dc.b.c(instance.provideLocalStore());
  }
}
