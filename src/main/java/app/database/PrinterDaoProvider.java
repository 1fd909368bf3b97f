/*
 * Static factory that gets the PrinterDao for the given AppDatabase from DatabaseModule; Dagger's
 * null check throws if the module returns null.
 */
package app.database;

import com.fensaren.export_db.AppDatabase;
import v4.PrinterDao;

public final class PrinterDaoProvider {

  public static PrinterDao providePrinterDao(DatabaseModule instance, AppDatabase database) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePrinterDao(database));
  }
}
