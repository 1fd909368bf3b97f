/*
 * Declares the Room database at schema version 26 and the one shared instance that callers reach
 * through getInstance. The migrations getter joins the migration classes from app.database with
 * the inline steps below into one array for the builder. When an older file is opened, Room
 * chooses steps by their start and end versions, not by their place in the array. So the steps
 * must chain without a gap up to 26, or Room throws when it opens the file. The instance field is
 * the only shared state, and it is written once under the companion's lock.
 */
package com.fensaren.export_db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.database.AddInternalMessageToPrintWorkList
import app.database.AddIsOpenPriceToNewDish
import app.database.AddManualWidthToPrinter
import app.database.AddModifierAddOnsListToNewDish
import app.database.AddPrintQrCodeToPrinter
import app.database.AddRetryColumnsAndCreatePrintWorkList
import app.database.CreateAutoBatchSettlementTable
import app.database.CreateCallerIdTable
import app.database.CreateElectronicScaleTable
import app.database.CreatePrinterTable
import app.database.Migration11To12
import app.database.Migration14To15
import app.database.Migration17To18
import app.database.RebuildPrintWorkList
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import com.fensaren.export_db.entity.CallerIDEntity
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity
import v4.OrderDao
import v4.PrinterDao
import v4.ShopDao

/**
 * The app's own store: printers, the print work list, caller IDs and auto batch settlements.
 * new_dish and electronic_scale are made by the migrations but have no entity, so Room leaves them
 * alone.
 */
@Database(
    entities = [PrinterEntity::class, PrintWorkListEntity::class, CallerIDEntity::class, AutoBatchSettlementEntity::class],
    version = 26,
    exportSchema = false
)
@TypeConverters(PrinterSettingConverter::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the bodies of these three DAO getters, and they all work on the same
     * underlying database file.
     */
    abstract fun printerDao(): PrinterDao

    abstract fun orderDao(): OrderDao

    abstract fun shopDao(): ShopDao

    companion object {
        /**
         * Volatile, so a thread that reads instance outside the lock sees a database that another
         * thread has fully published.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * This is a getter, so each read builds a new array with new migration objects, and
         * getInstance reads it only when it builds.
         */
        val migrations: Array<Migration>
            get() = arrayOf(
                CreatePrinterTable(), migration4To5, migration5To6, AddIsOpenPriceToNewDish(), migration7To8,
                migration8To9, migration9To10, migration10To11, Migration11To12(), CreateCallerIdTable(),
                CreateElectronicScaleTable(), Migration14To15(), CreateAutoBatchSettlementTable(),
                AddModifierAddOnsListToNewDish(), Migration17To18(), AddRetryColumnsAndCreatePrintWorkList(),
                migration19To20, migration20To21, AddManualWidthToPrinter(), AddPrintQrCodeToPrinter(),
                AddInternalMessageToPrintWorkList(), RebuildPrintWorkList(), migration25To26
            )

        /**
         * Double-checked locking: the fast path returns the stored instance without locking. The
         * second null check inside synchronized stops two threads that both saw null from building
         * two databases on the same file.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // applicationContext keeps the singleton from holding an Activity. build() does
                // not open the file, so the migrations run on the first query or write.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
                    .addMigrations(*migrations)
                    .build()
                    .also { instance = it }
            }
    }
}

// The steps below have no migration class in app/database; they add what the later steps and the
// entities read: print_width (read by 8→9), printer_command_type and printerResolution (printer
// rows), trigger device and platform of a print job (CustomData).
val migration4To5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a non-null default to add a NOT NULL column, so existing printers get
        // print_width 0.
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `print_width` INTEGER NOT NULL DEFAULT 0")
    }
}

/**
 * An empty body only bumps the version so Room finds an unbroken chain; 7→8, 19→20 and 20→21 do
 * the same.
 */
val migration5To6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}

val migration7To8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}

val migration9To10 = object : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing printer rows take 'universal_receipt' as their command type.
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `printer_command_type` TEXT NOT NULL DEFAULT 'universal_receipt'")
    }
}

val migration10To11 = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The column is nullable, so printers already present read NULL for it.
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `printerResolution` TEXT DEFAULT NULL")
    }
}

val migration19To20 = object : Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}

val migration20To21 = object : Migration(20, 21) {
    override fun migrate(database: SupportSQLiteDatabase) {
    }
}

val migration25To26 = object : Migration(25, 26) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Jobs already queued get '' for triggerDeviceId and NULL for platform.
        database.execSQL("ALTER TABLE `print_work_list` ADD COLUMN `triggerDeviceId` TEXT DEFAULT ''")
        database.execSQL("ALTER TABLE `print_work_list` ADD COLUMN `platform` TEXT DEFAULT NULL")
    }
}

val migration8To9 = object : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Rebuilds printer: create printer_tmp, copy, drop, rename. The copy selects print_width,
        // so 4→5 must already have run. printer_brand and printer_mode are not copied, so every
        // row takes 'universal' and 'text'.
        database.execSQL("CREATE TABLE printer_tmp (id INTEGER PRIMARY KEY AUTOINCREMENT, sn TEXT NOT NULL, name TEXT NOT NULL, device_name TEXT NOT NULL, shop_id TEXT NOT NULL, printer_type TEXT NOT NULL DEFAULT 'bluetooth', printer_brand TEXT NOT NULL DEFAULT 'universal', printer_mode TEXT NOT NULL DEFAULT 'text', print_setting TEXT NOT NULL, print_width INTEGER NOT NULL DEFAULT 0, create_at INTEGER NOT NULL, update_at INTEGER NOT NULL)")
        database.execSQL("INSERT INTO printer_tmp (sn, name, device_name, shop_id, printer_type, print_setting, print_width, create_at, update_at) SELECT sn, name, device_name, shop_id, printer_type, print_setting, print_width, create_at, update_at FROM printer")
        database.execSQL("DROP TABLE printer")
        database.execSQL("ALTER TABLE printer_tmp RENAME TO printer")
    }
}
