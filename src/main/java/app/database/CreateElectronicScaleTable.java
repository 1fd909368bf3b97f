/*
 * Room migration from version 13 to 14 that creates the electronic_scale table, holding one row
 * per device_id as its primary key.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class CreateElectronicScaleTable extends Migration {

    public CreateElectronicScaleTable() {
        super(13, 14);
    }

    /**
     * Every column is NOT NULL and none has a default, so each insert must supply all ten values;
     * IF NOT EXISTS keeps an existing electronic_scale table as it is.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 创建 electronic_scale 表
        database.execSQL("CREATE TABLE IF NOT EXISTS `electronic_scale` ("
                + "`device_id` TEXT NOT NULL, "
                + "`enable` INTEGER NOT NULL, "
                + "`electronic_scale_type` TEXT NOT NULL, "
                + "`connect_type` TEXT NOT NULL, "
                + "`usb_port` TEXT NOT NULL, "
                + "`is_unit_conversion` INTEGER NOT NULL, "
                + "`weight_unit` TEXT NOT NULL, "
                + "`sn` TEXT NOT NULL, "
                + "`create_at` INTEGER NOT NULL, "
                + "`update_at` INTEGER NOT NULL, "
                + "PRIMARY KEY(`device_id`)"
                + ")");
    }
}
