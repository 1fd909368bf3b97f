/*
 * Static factory that gets the OrderDao for the given AppDatabase from DatabaseModule; Dagger's
 * null check throws if the module returns null.
 */
package app.database;

import com.fensaren.export_db.AppDatabase;
import v4.OrderDao;

public final class OrderDaoProvider {

  public static OrderDao provideOrderDao(DatabaseModule instance, AppDatabase database) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideOrderDao(database));
  }
}
