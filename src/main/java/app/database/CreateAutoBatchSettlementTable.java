/*
 * Room migration from version 15 to 16 that only creates the auto_batch_settlement table, leaving
 * any existing table of that name untouched.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class CreateAutoBatchSettlementTable extends Migration {

    public CreateAutoBatchSettlementTable() {
        super(15, 16);
    }

    /**
     * Because id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns it when an insert leaves it
     * null and never reuses an id after deletion; every other column is NOT NULL.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 创建 auto_batch_settlement 表
        database.execSQL("CREATE TABLE IF NOT EXISTS `auto_batch_settlement` ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`company_id` TEXT NOT NULL, "
                + "`date` TEXT NOT NULL, "
                + "`status` INTEGER NOT NULL, "
                + "`amount` INTEGER NOT NULL, "
                + "`sn` TEXT NOT NULL, "
                + "`reason_type` INTEGER NOT NULL, "
                + "`is_auto` INTEGER NOT NULL, "
                + "`create_at` INTEGER NOT NULL, "
                + "`update_at` INTEGER NOT NULL"
                + ")");
    }
}
