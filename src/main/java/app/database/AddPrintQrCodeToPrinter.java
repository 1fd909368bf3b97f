/*
 * Room migration from version 22 to 23 that adds an isPrintQrCode integer column to printer, set
 * to 0 in every existing row.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AddPrintQrCodeToPrinter extends Migration {

    public AddPrintQrCodeToPrinter() {
        super(22, 23);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `printer` ADD COLUMN `isPrintQrCode` INTEGER DEFAULT 0");
    }
}
