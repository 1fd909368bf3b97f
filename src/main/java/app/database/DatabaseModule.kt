/*
 * Hands out the shared database from AppDatabase.getInstance, plus its shop, order and printer
 * DAOs, each taken from a database passed back in.
 */
package app.database

import android.content.Context
import com.fensaren.export_db.AppDatabase

class DatabaseModule {
    fun provideDatabase(context: Context): AppDatabase {
        return AppDatabase.getInstance(context)
    }

    fun provideShopDao(appDatabase: AppDatabase) = appDatabase.shopDao()

    fun provideOrderDao(appDatabase: AppDatabase) = appDatabase.orderDao()

    fun providePrinterDao(appDatabase: AppDatabase) = appDatabase.printerDao()
}
