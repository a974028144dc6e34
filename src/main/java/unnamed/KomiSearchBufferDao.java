/*
 * Maps KomiSearch objects to and from the KOMI_SEARCH_BUFFER table, which has the same layout as
 * KOMI_SYNC_BUFFER: an auto-assigned ID, an ID_FLUX, a RANK and a text DATA. buildValues writes
 * the three non-key columns, and cursorToSearch rebuilds an object from all four columns in
 * constructor order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Data access object on KomiSearch
 */
public class KomiSearchBufferDao extends DatabaseDao {

    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((KomiSearch) obj);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToSearch(cursor);
    }

    public KomiSearchBufferDao(Context context) {
        super(context);
        columns = new String[] {
                "ID",
                "ID_FLUX",
                "RANK",
                "DATA"
        };
    }


    /**
     * 	Création de la table komi_search_buffer en SQLite
     */
    public static void createTable(SQLiteDatabase db) {
        // KuchikomiDatabaseHelper calls this from onCreate and again when migrating from version
        // 2, so new and upgraded databases run the same DDL.
        db.execSQL("CREATE TABLE KOMI_SEARCH_BUFFER (ID INTEGER PRIMARY KEY AUTOINCREMENT, ID_FLUX INTEGER, RANK INTEGER, DATA TEXT);");
        Log.i("KomiSearchBufferDao", "Table created");
    }

    /**
     * Création d'un KomiSearch avec le curseur.
     */
    public KomiSearch cursorToSearch(Cursor cursor) {
        KomiSearch buffer = new KomiSearch(context,
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getLong(2),
                cursor.getString(3));
        return buffer;
    }

    /**
     * creer les ContentValues à partir d'un KomiSearch
     */
    public ContentValues buildValues(KomiSearch buffer) {
        ContentValues values = new ContentValues();
        // ID_FLUX is filled from getDateBegin and RANK from getDateEnd. cursorToSearch passes them
        // back in that order, as the arguments after the id.
        values.put("ID_FLUX", buffer.getDateBegin());
        values.put("RANK", buffer.getDateEnd());
        values.put("DATA", buffer.getData());
        return values;
    }
}
