/*
 * Room migration from version 11 to 12 that runs no SQL, so upgrading across this step leaves
 * every table unchanged.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration11To12 extends Migration {

    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 此版本无表结构变更
    }
}
