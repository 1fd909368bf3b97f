/*
 * Room migration from version 12 to 13 that creates the caller_id table, keyed by the pair
 * company_id and phone.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class CreateCallerIdTable extends Migration {

    public CreateCallerIdTable() {
        super(12, 13);
    }

    /**
     * With this composite key a phone number can be stored once per company_id, and a second
     * insert with the same pair conflicts; every column is NOT NULL and has no default.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 创建 caller_id 表
        database.execSQL("CREATE TABLE IF NOT EXISTS `caller_id` ("
                + "`company_id` TEXT NOT NULL, "
                + "`phone` TEXT NOT NULL, "
                + "`user_id` TEXT NOT NULL, "
                + "`name` TEXT NOT NULL, "
                + "`avatar` TEXT NOT NULL, "
                + "`is_show_dialog` INTEGER NOT NULL, "
                + "`create_at` INTEGER NOT NULL, "
                + "`update_at` INTEGER NOT NULL, "
                + "PRIMARY KEY(`company_id`, `phone`)"
                + ")");
    }
}
