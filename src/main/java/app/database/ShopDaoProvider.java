package app.database;

import com.fensaren.export_db.AppDatabase;
import v4.ShopDao;

public final class ShopDaoProvider implements vc.a_2 {

  /**
   * Static; the caller supplies both the module and the open AppDatabase.
   */
  public static ShopDao provideShopDao(DatabaseModule instance, AppDatabase database) {
    return dc.b.c(instance.provideShopDao(database));
  }
}
