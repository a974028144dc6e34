/*
 * Maps KomiSync objects to and from the KOMI_SYNC_BUFFER table and looks up the row ids filed
 * under a given ID_FLUX value. buildValues writes rows and leaves ID for SQLite to assign.
 * cursorToSync reads them back in the column order set in the constructor. findIdsByFlux returns
 * ids sorted by RANK, so a caller can load each one with findById in that order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object on KomiSync
 */
public class KomiSyncBufferDao extends DatabaseDao {

    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((KomiSync) obj);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToSync(cursor);
    }

    public KomiSyncBufferDao(Context context) {
        super(context);
        // cursorToSync reads by index, so this order (ID, ID_FLUX, RANK, DATA) must match its
        // getLong and getString calls.
        columns = new String[] {
                "ID",
                "ID_FLUX",
                "RANK",
                "DATA"
        };
    }


    /**
     * 	Création de la table komi_sync_buffer en SQLite
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE KOMI_SYNC_BUFFER (ID INTEGER PRIMARY KEY AUTOINCREMENT, ID_FLUX INTEGER, RANK INTEGER, DATA TEXT);");
        Log.i("KomiSyncBufferDao", "Table created");
    }

    /**
     * Charge un KomiSyncBuffer selon son identifiant le champ 'ID'
     *
     * @param id de l'entité souhaitée
     * @return l'objet demandé
     */
    public KomiSync findById(long id) {
        return (KomiSync) super.findById(id, "KOMI_SYNC_BUFFER");
    }


    public List<Long> findIdsByFlux(long dateBegin) {
        List<Long> users = new ArrayList<Long>();

        // The dateBegin argument is matched against ID_FLUX, the column buildValues fills from
        // getDateBegin. Only ID and ID_FLUX are fetched, and RANK ASC orders the ids: for example,
        // rows ranked 3, 1, 2 come back as the ids of ranks 1, 2, 3.
        Cursor cursor = database.getDatabase().query("KOMI_SYNC_BUFFER", new String[] { "ID", "ID_FLUX" }, "ID_FLUX" +"=?", new String[] { String.valueOf(dateBegin) }, null, null, "RANK" + " ASC");
        if(cursor.moveToFirst()) {
            do {
                users.add(cursor.getLong(0));
            } while(cursor.moveToNext());
        }

        cursor.close();
        return users;
    }

    public long insert(KomiSync obj) {
        return super.insert(obj, "KOMI_SYNC_BUFFER");
    }

    public long update(KomiSync obj) {
        // The row is chosen by obj.getId(), so the object must carry the id SQLite assigned on
        // insert.
        return super.update(obj, obj.getId(), "KOMI_SYNC_BUFFER");
    }

    /**
     * Création d'un KomiSyncBuffer avec le curseur.
     */
    public KomiSync cursorToSync(Cursor cursor) {
        KomiSync buffer = new KomiSync(context, cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3));
        return buffer;
    }

    /**
     * creer les ContentValues à partir d'un KomiSyncBuffer
     */
    public ContentValues buildValues(KomiSync buffer) {
        ContentValues values = new ContentValues();
        values.put("ID_FLUX", buffer.getDateBegin());
        values.put("RANK", buffer.getDateEnd());
        values.put("DATA", buffer.getData());
        return values;
    }
}
