/*
 * Room migration from version 16 to 17 that adds a nullable TEXT column modifier_add_ons_list to
 * new_dish, so rows already stored keep NULL there.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AddModifierAddOnsListToNewDish extends Migration {

    public AddModifierAddOnsListToNewDish() {
        super(16, 17);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 添加 modifier_add_ons_list 字段到 new_dish 表
        database.execSQL("ALTER TABLE `new_dish` ADD COLUMN `modifier_add_ons_list` TEXT DEFAULT NULL");
    }
}
