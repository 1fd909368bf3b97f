package app.database;

import com.fensaren.export_db.AppDatabase;
import v4.OrderDao;

public final class OrderDaoProvider implements vc.a_2  {

  /**
   * Static; the caller supplies both the module and the open AppDatabase.
   */
  public static OrderDao provideOrderDao(DatabaseModule instance, AppDatabase database) {
    return dc.b.c(instance.provideOrderDao(database));
  }
}
