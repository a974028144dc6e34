package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object on Kuchi
 */
public class KuchiDao extends DatabaseDao {

    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((Kuchi) obj);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToKuchi(cursor);
    }

    public KuchiDao(Context context) {
        super(context);
        // Order must match the indexes 0 to 10 read in cursorToKuchi. TEXT_DETAILS and WEB_SITE
        // come last because the version 1 upgrade appends them, so upgraded and freshly created
        // tables share one column order.
        columns = new String[] {
                "ID",
                "KUCHI_GROUP_ID",
                "NAME",
                "LOGO_PATH",
                "PHOTO_PATH",
                "ADDRESS",
                "MAIL",
                "PHONE_NUMBER",
                "IS_LISTEN",
                "TEXT_DETAILS",
                "WEB_SITE"
        };
    }

    /**
     * 	Création de la table kuchi en SQLite
     */
    public static void createTable(SQLiteDatabase db) {
        // ID has no AUTOINCREMENT; the value comes from the Kuchi itself, see buildValues.
        db.execSQL("CREATE TABLE KUCHI (ID INTEGER PRIMARY KEY, KUCHI_GROUP_ID INTEGER, NAME TEXT, LOGO_PATH TEXT, PHOTO_PATH TEXT, ADDRESS TEXT, MAIL TEXT, PHONE_NUMBER TEXT, IS_LISTEN INTEGER, TEXT_DETAILS TEXT, WEB_SITE TEXT);");
        Log.i("KuchiDao", "Table created");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion)
    {
        Log.i("KuchiDao", "updgrade() - started...");
        switch (oldVersion) {
            // Only oldVersion 1 changes anything; any other value just logs.
            case 1:
                db.execSQL("ALTER TABLE KUCHI ADD COLUMN TEXT_DETAILS TEXT");
                db.execSQL("ALTER TABLE KUCHI ADD COLUMN WEB_SITE TEXT");
                Log.i("TEXT", "updgrade() - New column added");
                break;
        }
        Log.i("KuchiDao", "updgrade() - success !");
    }

    /**
     * @return liste de tous les kuchi enregistrés dans la table
     */
    public List<Kuchi> findAll() {
        return super.queryAll("KUCHI");
    }

    /**
     * Charge un kuchi selon son identifiant le champ 'ID'
     *
     * @param id de l'entité souhaitée
     * @return l'objet demandé
     */
    public Kuchi findById(long id) {
        return (Kuchi) super.findById(id, "KUCHI");
    }

    public long insert(Kuchi obj) {
        return super.insert(obj, "KUCHI");
    }

    public long update(Kuchi obj) {
        return super.update(obj, obj.getId(), "KUCHI");
    }

    /**
     * Supprime un Kuchi par son identifiant
     *
     * @param id Kuchi
     * @return le nombre de lignes supprimées (1 ou 0)
     */
    public int delete(long id) {
        return super.deleteById(id, "KUCHI");
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(database.getDatabase(), "KUCHI");
    }

    /**
     * Charge tous les id de kuchi appartenant à un groupe en en trié par ordre alphabétique
     *
     * @param groupId id du groupe
     */
    public List<Long> findIdsByGroup(long groupId) {
        List<Long> users = new ArrayList<Long>();

        // NAME sorts with SQLite's default binary collation, so the order is case-sensitive and
        // uppercase letters come before lowercase. Only column 0 is used.
        Cursor cursor = database.getDatabase().query("KUCHI", columns, "KUCHI_GROUP_ID" + "=?", new String[] { String.valueOf(groupId) }, null, null, "NAME");
        if(cursor.moveToFirst()) {
            do {
                users.add(cursor.getLong(0));
            } while(cursor.moveToNext());
        }

        cursor.close();
        return users;
    }

    /**
     * Création d'un Kuchi avec le curseur.
     */
    public Kuchi cursorToKuchi(Cursor cursor) {

        // Only a stored 1 reads as true; NULL or any other value gives false.
        Kuchi kuchi = new Kuchi(context, cursor.getLong(0),
                cursor.getLong(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getInt(8) == 1 ? true : false,
                cursor.getString(9),
                cursor.getString(10));

        return kuchi;
    }

    /**
     * creer les ContentValues à partir d'un kuchi
     */
    public ContentValues buildValues(Kuchi kuchi) {
        ContentValues values = new ContentValues();
        // ID is written explicitly, unlike in the buffer tables.
        values.put("ID", kuchi.getId());
        values.put("KUCHI_GROUP_ID", kuchi.getKuchiGroupId());
        values.put("NAME", kuchi.getName());
        // The reader (cursorToKuchi) puts LOGO_PATH into the Kuchi's photoPath, as the sync does.
        values.put("LOGO_PATH", kuchi.getPhotoPath());
        values.put("PHOTO_PATH", kuchi.getLogoPath());
        values.put("ADDRESS", kuchi.getAddress());
        values.put("MAIL", kuchi.getMailAddress());
        values.put("PHONE_NUMBER", kuchi.getPhoneNumber());
        // IS_LISTEN is filled from isVisible, as 1 or 0.
        values.put("IS_LISTEN", kuchi.isVisible() ? 1 : 0);
        values.put("TEXT_DETAILS", kuchi.getDetails());
        values.put("WEB_SITE", kuchi.getWebSite());
        return values;
    }
}
