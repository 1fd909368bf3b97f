/*
 * Room migration from version 17 to 18 that runs no SQL, so upgrading across this step leaves
 * every table unchanged.
 */
package app.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration17To18 extends Migration {

    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // 此版本无表结构变更
    }
}
