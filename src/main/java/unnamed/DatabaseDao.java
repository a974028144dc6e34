package unnamed;

import android.content.Context;

/**
 * Base for DAO from SQLite
 * Use an extension of this class to add specific request
 */
public abstract class DatabaseDao<T> extends BaseDao<T> {

    public DatabaseDao(Context context) {
        super(context);
        // Every DAO gets the same shared helper instance, so all DAOs use one database.
        database = KuchikomiDatabaseHelper.getInstance(context);
    }

    public KuchikomiDatabaseHelper getHelper() {
        return ((KuchikomiDatabaseHelper) this.database);
    }
}
