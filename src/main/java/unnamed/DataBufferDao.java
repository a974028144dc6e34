/*
 * Stores pending outgoing requests in the DATA_BUFFER table and rebuilds them as BaseRequest
 * subclasses. Each row keeps the request's RequestType ordinal in TYPE and its serialized
 * parameter map in DATA. buildValues writes these two columns, and cursorToBuffer reverses them,
 * choosing the subclass from the stored type. getFirstPending gives RequestDispatcher's polling
 * task one request at a time, while update and delete find rows by the id SQLite assigned.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBufferDao extends DatabaseDao {

    /**
     * The raw DatabaseDao base passes Object here, so anything other than a BaseRequest fails the
     * cast with ClassCastException.
     */
    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((BaseRequest) obj);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToBuffer(cursor);
    }

    public DataBufferDao(Context context) {
        super(context);
        // cursorToBuffer reads by position, so this order must stay ID, TYPE, DATA (indexes 0, 1,
        // 2).
        columns = new String[] {
            "ID",
            "TYPE",
            "DATA"
        };
    }

    /**
     * 	Création de la table data_buffer en SQLite
     */
    public static void createTable(SQLiteDatabase db) {
        // ID is AUTOINCREMENT and buildValues never sets it, so SQLite assigns each insert a new
        // id that is not reused after deletes.
        db.execSQL("CREATE TABLE DATA_BUFFER (ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, DATA BLOB NOT NULL);");
        Log.i("DataBufferDao", "Table created");
    }

    /**
     * Récupère la première action en attente du buffer ordonné par type
     */
    public BaseRequest getFirstPending() {

        BaseRequest buffer = null;

        database.getDatabase().beginTransaction();
        // The CASE gives SEARCH rows the key 0 and every other row NULL. SQLite sorts NULL before
        // any value in ascending order, so non-SEARCH rows come first, and rows with equal keys
        // come in no guaranteed order. For example, with one SEND_THANKS row and one SEARCH row,
        // the SEND_THANKS row is returned.
        String sortBy = "CASE " + "TYPE" + " WHEN " + String.valueOf(BaseRequest.RequestType.SEARCH.ordinal()) + " THEN 0 " +
            "END";

        Cursor cursor = database.getDatabase().query("DATA_BUFFER", columns, null, null, null, null, sortBy);

        // An empty table leaves buffer null, and the polling task then does nothing on that tick.
        if(cursor.moveToFirst()) {
            buffer = cursorToBuffer(cursor);
        }
        cursor.close();
        database.getDatabase().setTransactionSuccessful();
        database.getDatabase().endTransaction();
        return buffer;
    }

    public List<BaseRequest> getBuffersByType(BaseRequest.RequestType type) {
        List<BaseRequest> buffers = new ArrayList<BaseRequest>();

        // The ordinal is bound as a string argument, and no ORDER BY is given, so the list follows
        // whatever order SQLite returns. A type with no rows gives an empty list, not null.
        Cursor cursor = database.getDatabase().query("DATA_BUFFER", columns, "TYPE" + "=?", new String[] { String.valueOf(type.ordinal()) }, null, null, null);
        if(cursor.moveToFirst()) {
            do {
                buffers.add(cursorToBuffer(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return buffers;
    }

    public long insert(BaseRequest obj) {
        return super.insert(obj, "DATA_BUFFER");
    }

    public long update(BaseRequest obj) {
        // The row to change is chosen by obj.getId(), so the request must carry the id it was
        // stored or loaded with.
        return super.update(obj, obj.getId(), "DATA_BUFFER");
    }

    public int delete(long id) {
        return super.deleteById(id, "DATA_BUFFER");
    }

    /**
     * Création d'un dataBuffer avec le curseur.
     */
    public BaseRequest cursorToBuffer(Cursor cursor) {

        // TYPE holds RequestType.ordinal(), so this lookup depends on the enum keeping its
        // constant order. Reordering or inserting constants would remap rows already stored, and
        // an ordinal outside values() throws ArrayIndexOutOfBoundsException.
        BaseRequest.RequestType type = BaseRequest.RequestType.values()[cursor.getInt(1)];
        // DATA is the blob written from serializeParams. It is read back as the parameter map that
        // each request constructor receives, together with the row id.
        HashMap<String, String> params = (HashMap<String, String>) SerializationUtil.deserialize(cursor.getBlob(2));

        BaseRequest buffer = null;
        // A type with no case here leaves buffer null, so the method returns null for that row.
        switch(type) {
            case REGISTER_KOMI:
                buffer = new RegisterKomiRequest(context, cursor.getLong(0), params);
                break;
            case UNREGISTER_KOMI:
                buffer = new UnregisterKomiRequest(context, cursor.getLong(0), params);
                break;
            case UPDATE_KOMI_REGID:
                buffer = new UpdateKomiRegIdRequest(context, cursor.getLong(0), params);
                break;
            case UPDATE_APP_VERSION:
                buffer = new UpdateAppVersionRequest(context, cursor.getLong(0), params);
                break;
                // ========================= Kuchi ========================
            case SUBSCRIBE_ON_KUCHI:
                buffer = new SubscribeKuchiRequest(context, cursor.getLong(0), params);
                break;
            case UNSUBSCRIBE_ON_KUCHI:
                buffer = new UnsubscribeKuchiRequest(context, cursor.getLong(0), params);
                break;
            case SUBSCRIBE_ON_KUCHI_GROUP:
                buffer = new SubscribeKuchiGroupRequest(context, cursor.getLong(0), params);
                break;
            case UNSUBSCRIBE_ON_KUCHI_GROUP:
                buffer = new UnsubscribeKuchiGroupRequest(context, cursor.getLong(0), params);
                break;
            case SEND_THANKS:
                buffer = new SendThanksRequest(context, cursor.getLong(0), params);
                break;
            case SYNC_KOMI_DATA:
                buffer = new SyncKomiDataRequest(context, cursor.getLong(0), params);
                break;
            case SYNC_KOMI_ACK:
                buffer = new SyncKomiAckRequest(context, cursor.getLong(0), params);
                break;
            case SEARCH:
                Log.i("CONVERTI","Curseur KomiSearch converti en objet");
                buffer = new SearchRequest(context, cursor.getLong(0), params);
                break;
            case SUBSCRIBE_ON_KUCHI_SEARCH:
                buffer = new SubscribeKuchiSearchRequest(context, cursor.getLong(0), params);
                break;
            case REGISTER_KUCHI:
                buffer = new RegisterKuchiRequest(context, cursor.getLong(0), params);
                break;
            case SEND_KUCHIKOMI:
                buffer = new SendKuchikomiRequest(context, cursor.getLong(0), params);
                break;
            case UPDATE_KUCHIKOMI:
                buffer = new UpdateKuchikomiRequest(context, cursor.getLong(0), params);
                break;
            case DELETE_KUCHIKOMI:
                buffer = new DeleteKuchikomiRequest(context, cursor.getLong(0), params);
                break;
            case SYNC_KUCHI_DATA:
                buffer = new SyncKuchiDataRequest(context, cursor.getLong(0), params);
                break;
            case SYNC_KUCHI_ACK:
                buffer = new SyncKuchiAckRequest(context, cursor.getLong(0), params);
                break;
            case SYNC_KUCHI_RAZ:
                buffer = new SyncKuchiRazRequest(context, cursor.getLong(0), params);
                break;
        }

        return buffer;
    }

    /**
     * creer les ContentValues à partir d'un DataBuffer
     */
    public ContentValues buildValues(BaseRequest buffer) {
        ContentValues values = new ContentValues();
        values.put("TYPE", buffer.getAction().ordinal());

        values.put("DATA", buffer.serializeParams());
        return values;
    }
}
