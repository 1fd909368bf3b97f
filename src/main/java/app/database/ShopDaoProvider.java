/*
 * Static factory that gets the ShopDao for the given AppDatabase from DatabaseModule; Dagger's
 * null check throws on null.
 */
package app.database;

import com.fensaren.export_db.AppDatabase;
import v4.ShopDao;

public final class ShopDaoProvider {

  public static ShopDao provideShopDao(DatabaseModule instance, AppDatabase database) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideShopDao(database));
  }
}
