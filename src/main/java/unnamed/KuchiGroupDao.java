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
 * Data access object on KuchiGroup
 */
public class KuchiGroupDao extends DatabaseDao {

    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((KuchiGroup) obj);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToGroup(cursor);
    }

    public KuchiGroupDao(Context context) {
        super(context);
        // Order must match the indexes 0 to 3 read in cursorToGroup.
        columns = new String[] {
                "ID",
                "NAME",
                "LOGO_PATH",
                "IS_SUBSCRIBED"
        };
    }

    /**
     * 	Création de la table kuchi_group en SQLite
     */
    public static void createTable(SQLiteDatabase db) {
        // ID has no AUTOINCREMENT; buildValues writes the group's own id.
        db.execSQL("CREATE TABLE KUCHI_GROUP (ID INTEGER PRIMARY KEY, NAME TEXT, LOGO_PATH TEXT,IS_SUBSCRIBED INTEGER); ");
        Log.i("KuchiGroupDao", "Table created");
    }

    /**
     *
     * @return liste de tous l'ensemble des groupe enregistrés dans la table
     */
    public List<KuchiGroup> findAll() {
        return super.queryAll("KUCHI_GROUP");
    }

    /**
     * Charge un groupe selon son identifiant le champ 'ID'
     *
     * @param id de l'entité souhaitée
     * @return l'objet demandé
     */
    public KuchiGroup findById(long id) {
        return (KuchiGroup) super.findById(id, "KUCHI_GROUP");
    }

    /**
     *
     * @param obj kuchi group à ajouter
     * @return l'id du kuchi inséré
     */
    public long insert(KuchiGroup obj) {
        return super.insert(obj, "KUCHI_GROUP");
    }

    /**
     *
     * @param obj KuchiGroups à modifier
     * @return l'id du KuchiGroups mis à jour
     */
    public long update(KuchiGroup obj) {
        return super.update(obj, obj.getId(), "KUCHI_GROUP");
    }

    /**
     *
     * @param id id KuchiGroups
     * @return le nombre de ligne supprimées
     */
    public int delete(long id) {
        return super.deleteById(id, "KUCHI_GROUP");
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(database.getDatabase(), "KUCHI_GROUP");
    }

    /**
     * Récupère la liste de tout les ids de groupes contenus dans la table trié par ordre alphabétique
     *
     * @return liste des ids de groupes
     */
    public List<Long> findIds() {
        List<Long> users = new ArrayList<Long>();
        // Only ID is fetched. NAME sorts with SQLite's default binary collation, so the order is
        // case-sensitive. An empty table gives an empty list.
        Cursor cursor = database.getDatabase().query("KUCHI_GROUP", new String[] { "ID" }, null, null, null, null, "NAME");
        if(cursor.moveToFirst()) {
            do {
                users.add(cursor.getLong(0));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return users;
    }

    /**
     * Création d'un kuchiGroup avec le curseur.
     */
    public KuchiGroup cursorToGroup(Cursor cursor) {
        // Only a stored 1 gives true for subscribed; NULL or any other value gives false.
        KuchiGroup kuchiGroup = new KuchiGroup(context, cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getInt(3) == 1 ? true : false);
        return kuchiGroup;
    }

    /**
     * creer les ContentValues à partir d'un kuchiGroup
     */
    public ContentValues buildValues(KuchiGroup kuchiGroup) {
        ContentValues values = new ContentValues();
        values.put("ID", kuchiGroup.getId());
        values.put("NAME", kuchiGroup.getName());
        values.put("LOGO_PATH", kuchiGroup.getLogoPath());
        // Stored as 1 or 0 so that cursorToGroup reads it back correctly.
        values.put("IS_SUBSCRIBED", kuchiGroup.isSubscribed() ? 1 : 0);
        return values;
    }
}
