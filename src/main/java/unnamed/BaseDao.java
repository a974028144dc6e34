/*
 * Generic CRUD helper over the SQLiteDatabase held by a DatabaseHelper, where subclasses supply
 * the column list and the mapping between T and ContentValues or Cursor rows. Every method reads
 * database.getDatabase(), so a subclass must assign database and open it before any call. Rows are
 * addressed by an ID column, and the table name is passed in on each call.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {
    protected DatabaseHelper database;
    protected Context context;

    protected String[] columns;

    public BaseDao(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list when the cursor has no rows, since moveToFirst is then false; the
     * caller keeps ownership of the cursor and closes it.
     */
    public ArrayList<T> cursorToList(Cursor c) {
        ArrayList<T> list = new ArrayList<T>();

        if (c.moveToFirst()) {
            do {
                list.add(fromCursor(c));
            } while(c.moveToNext());
        }

        return list;
    }

    public abstract ContentValues toContentValues(T object);
    public abstract T fromCursor(Cursor cursor);

    public List<T> queryAll(String tableName) {
        List<T> list;
        Cursor cursor = database.getDatabase().query(tableName, columns, null, null, null, null, null);

        list = cursorToList(cursor);

        cursor.close();
        return list;
    }

    public T findById(long id, String tableName) {
        T c = null;
        Cursor cursor = database.getDatabase().query(tableName, columns,
                "ID=?", new String[] { String.valueOf(id) },
                null, null, null);

        // Only the first matching row is mapped; the result is null when no row matches.
        if (cursor.moveToFirst()) c = fromCursor(cursor);

        cursor.close();
        return c;
    }

    public long insert(T c, String tableName) {
        ContentValues cv = toContentValues(c);

        return database.getDatabase().insert(tableName, null, cv);
    }

    public long update(T c, long id, String tableName) {
        ContentValues cv = toContentValues(c);

        database.getDatabase().update(tableName, cv, "ID=?", new String[] { String.valueOf(id) });

        // Returns the given id whatever number of rows the update changed.
        return id;
    }

    public int deleteById(long id, String tableName) {
        return database.getDatabase().delete(tableName, "ID=?", new String[] { String.valueOf(id) });
    }

    public long deleteAll(String tableName) {
        // The where clause 1 matches every row and makes delete report how many rows were removed.
        return database.getDatabase().delete(tableName, "1", null);
    }
}
