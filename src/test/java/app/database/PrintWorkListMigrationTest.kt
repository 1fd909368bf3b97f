/*
 * Applies the migrations one after another to an empty SQLite database, without Room. It inserts a
 * job row through a plain insert before the final RebuildPrintWorkList step, then checks that the
 * rebuild kept the row, gave it retry and status defaults and created the nextRetryTime index.
 */
package app.database

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrintWorkListMigrationTest {
    private fun openDatabase(): SupportSQLiteDatabase {
        // name(null) opens an in-memory database, so each call starts empty. The no-op callbacks
        // leave the schema entirely to the migrations.
        val config = SupportSQLiteOpenHelper.Configuration.builder(ApplicationProvider.getApplicationContext())
            .name(null)
            .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) {}
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            })
            .build()
        return FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
    }

    @Test
    fun printerAndPrintWorkListMigrationsKeepOldJobsWithRetryDefaults() {
        val db = openDatabase()
        // The migrations run in the order given, and the insert below comes only after all of them
        // but the rebuild.
        CreatePrinterTable().migrate(db)
        AddRetryColumnsAndCreatePrintWorkList().migrate(db)
        AddManualWidthToPrinter().migrate(db)
        AddPrintQrCodeToPrinter().migrate(db)
        AddInternalMessageToPrintWorkList().migrate(db)
        // The insert names no retry or status columns, so the row stands for a job saved before
        // the rebuild.
        db.execSQL(
            "INSERT INTO print_work_list (shopId, printerSn, printerName, orderType, printId, orderInfo, addWorkTime, addWorkTimestamp) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf("s1", "SN1", "Kitchen", "dine_in", "p1", "{}", "2026-12-16 10:00", 1L)
        )

        // The rebuild is the step under test, so it runs against the row that is already in the
        // table.
        RebuildPrintWorkList().migrate(db)

        // Cursor indexes follow the SELECT list: 0 is printId, 1 printerName, 2 retryCount, 3
        // nextRetryTime, 4 printJobStatus.
        db.query("SELECT printId, printerName, retryCount, nextRetryTime, printJobStatus FROM print_work_list").use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals("p1", c.getString(0))
            assertEquals("Kitchen", c.getString(1))
            // An old job comes out of the rebuild with no retries, no retry time set and the
            // Pending status.
            assertEquals(0, c.getInt(2))
            assertEquals(0L, c.getLong(3))
            assertEquals("Pending", c.getString(4))
        }
        // sqlite_master lists each index with its table, so a count of 1 proves the index exists
        // under this exact name.
        db.query("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'print_work_list' AND name = ?", arrayOf("index_print_work_list_nextRetryTime")).use { c ->
            assertEquals(1, c.count)
        }
    }
}
