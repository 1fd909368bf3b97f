/*
 * Room migration from version 21 to 22 that adds two integer columns to printer: manuallyWidth,
 * which existing rows get as 384, and isResolutionManually, which they get as 0.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AddManualWidthToPrinter extends Migration {

    public AddManualWidthToPrinter() {
        super(21, 22);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `manuallyWidth` INTEGER DEFAULT 384");
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `isResolutionManually` INTEGER DEFAULT 0");
    }
}
