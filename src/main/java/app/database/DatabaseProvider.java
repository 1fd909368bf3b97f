/*
 * Static factory that gets the AppDatabase from DatabaseModule and, through Dagger's null check,
 * throws instead of returning null.
 */
package app.database;

import android.content.Context;

import com.fensaren.export_db.AppDatabase;

public final class DatabaseProvider {

    public static AppDatabase provideDatabase(DatabaseModule instance, Context context) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDatabase(context));
    }
}
