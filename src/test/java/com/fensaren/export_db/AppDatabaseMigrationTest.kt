/*
 * Builds a version-4 database file with raw SQLite helpers and then opens it with Room under the
 * same name, so every migration up to version 26 runs. Room's schema check then verifies the
 * migrated tables. The test then exercises the printer and order DAOs against the migrated file.
 */
package com.fensaren.export_db

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import app.database.CreatePrinterTable
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.export_db.entity.getMaxPaperWidth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** A version-4 database: new_dish (a stand-in for the version-3 table) and one printer row. */
    private fun createVersion4(name: String) {
        // A plain SupportSQLite helper is used so the file is created without Room and carries no
        // Room schema state.
        val config = SupportSQLiteOpenHelper.Configuration.builder(context)
            .name(name)
            .callback(object : SupportSQLiteOpenHelper.Callback(4) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE `new_dish` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    // Reuses the CreatePrinterTable migration to create the printer table at this
                    // version.
                    CreatePrinterTable().migrate(db)
                    // The old row sets no brand, command type, width or retry values; the
                    // migrations must supply them.
                    db.execSQL(
                        "INSERT INTO printer (sn, name, device_name, shop_id, printer_type, print_setting, create_at, update_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                        arrayOf("192.168.1.50", "Bar", "LAN", "s1", "lan", "{\"order_setting_list\":[]}", 1L, 1L)
                    )
                }
                // The file is always new, so no upgrade is needed here.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            })
            .build()
        // Reading writableDatabase creates the file and runs onCreate. Closing releases it so Room
        // can open it.
        FrameworkSQLiteOpenHelperFactory().create(config).apply { writableDatabase; close() }
    }

    @Test
    fun migratesFromVersion4AndDaosWork() = runBlocking {
        createVersion4("migrate.db")
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "migrate.db")
            .addMigrations(*AppDatabase.migrations)
            .build()
        // Opening runs 4→26; Room then checks every entity table against what the migrations left.
        assertEquals(26, db.openHelper.writableDatabase.version)

        // getBySn takes the shop id first and then the sn.
        val old = db.printerDao().getBySn("s1", "192.168.1.50")!!
        assertEquals("lan", old.printer_type)
        // Brand, command type, width and retry all come from the migrations, since the version-4
        // row had none of them.
        assertEquals("universal", old.printer_brand)
        assertEquals("universal_receipt", old.printer_command_type)
        assertEquals(384, old.manuallyWidth)
        assertEquals(true, old.isRetry)

        // The kitchen setting must round-trip through print_setting, which the version-4 row
        // stored as JSON text.
        val kitchen = KitchenSetting(receipt_setting = listOf(ReceiptSetting("kitchen_preparation", 2)), note_content = "no onion")
        db.printerDao().insert(
            PrinterEntity(sn = "192.168.1.51", name = "Kitchen", shop_id = "s1", printer_type = "lan", print_width = 1,
                print_setting = PrinterSetting(kitchen_setting_list = listOf(kitchen)))
        )
        val saved = db.printerDao().getBySn("s1", "192.168.1.51")!!
        assertEquals(kitchen, saved.print_setting.kitchen_setting_list!!.single())
        // getMaxPaperWidth returns 48 for this entity's brand and print width.
        assertEquals(48, saved.getMaxPaperWidth(saved.printer_brand))
        // The new row also gets the universal_receipt command type, so both rows match that type.
        assertEquals(listOf("192.168.1.50", "192.168.1.51"), db.printerDao().getByType("s1", "universal_receipt").map { it.sn })

        // A print job is inserted with raw SQL so that deleting by printer has a row to remove.
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO print_work_list (shopId, printerSn, printerName, orderType, printId, orderInfo, addWorkTime, addWorkTimestamp) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf("s1", "192.168.1.51", "Kitchen", "dine_in", "p1", "{}", "10:00", 1L)
        )
        // deleteByPrinterId takes the printer sn and then the shop id.
        db.orderDao().deleteByPrinterId("192.168.1.51", "s1")
        db.openHelper.writableDatabase.query("SELECT COUNT(*) FROM print_work_list").use { c ->
            c.moveToFirst()
            assertEquals(0, c.getInt(0))
        }

        // Removes the row inserted above, so the lookup below returns null.
        db.printerDao().deleteBySn("s1", "192.168.1.51")
        assertNull(db.printerDao().getBySn("s1", "192.168.1.51"))
        db.close()
    }
}
