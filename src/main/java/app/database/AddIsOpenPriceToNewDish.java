/*
 * Room migration from version 6 to 7 that adds a nullable is_open_price integer column to
 * new_dish, which stays NULL in every row already present.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AddIsOpenPriceToNewDish  extends Migration {

    public AddIsOpenPriceToNewDish() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 添加 is_open_price 字段到 new_dish 表
        database.execSQL("ALTER TABLE `new_dish` ADD COLUMN `is_open_price` INTEGER DEFAULT NULL");
    }
}
