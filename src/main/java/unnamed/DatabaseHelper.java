/*
 * SQLiteOpenHelper base whose database name and version come from mutable statics, which must be
 * set before construction because the constructor reads them. open caches a writable database,
 * which getDatabase then hands out. close assumes open has already run.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    protected SQLiteDatabase db;
    public static String DB_NAME = "db_name.db";
    public static int DB_VERSION = 0;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;

        // Runs migrate once for each step from oldVersion up to newVersion minus one; for example,
        // 2 to 4 calls migrate with 2 and then with 3.
        while (version != newVersion) {
            migrate(db, version);
            version++;
        }
    }

    protected abstract void migrate(SQLiteDatabase db, int version);

    public void open() {
        if (db == null) db = getWritableDatabase();
    }

    @Override
    public void close() {
        db.close();
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public static void setDbName(String name) {
        DB_NAME = name;
    }

    public static void setDbVersion(int version) {
        DB_VERSION = version;
    }
}
