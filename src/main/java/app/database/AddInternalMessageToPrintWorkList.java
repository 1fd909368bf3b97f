/*
 * Room migration from schema version 23 to 24 that adds a nullable isInternalMessage integer
 * column to print_work_list, leaving it NULL in every existing row.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AddInternalMessageToPrintWorkList extends Migration {

    public AddInternalMessageToPrintWorkList() {
        super(23, 24);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 添加 isInternalMessage 字段
        database.execSQL("ALTER TABLE `print_work_list` ADD COLUMN `isInternalMessage` INTEGER DEFAULT NULL");
    }
}
