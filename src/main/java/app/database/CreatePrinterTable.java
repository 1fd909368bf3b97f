/*
 * Room migration from version 3 to 4 that creates the printer table, which later migrations in
 * this package extend with further columns.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class CreatePrinterTable extends Migration {

    public CreatePrinterTable() {
        super(3, 4); // 从版本3升级到版本4
    }

    /**
     * The key is (sn, shop_id, printer_type), so one serial number can have separate rows per shop
     * and per printer_type value; printer_type becomes 'bluetooth' when an insert omits it.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 创建 printer 表
        database.execSQL("CREATE TABLE IF NOT EXISTS `printer` ("
                + "`sn` TEXT NOT NULL, "
                + "`name` TEXT NOT NULL, "
                + "`device_name` TEXT NOT NULL, "
                + "`shop_id` TEXT NOT NULL, "
                + "`printer_type` TEXT NOT NULL DEFAULT 'bluetooth', "
                + "`print_setting` TEXT NOT NULL, "
                + "`create_at` INTEGER NOT NULL, "
                + "`update_at` INTEGER NOT NULL, "
                + "PRIMARY KEY(`sn`, `shop_id`, `printer_type`)"
                + ")");
    }
}
