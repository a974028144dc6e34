package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Helper sur la base de données de kuchikomi
 * Cette classe appelle les méthodes statiques de création de table pour chaque entitie du modèle
 */
public class KuchikomiDatabaseHelper extends DatabaseHelper {
    private static KuchikomiDatabaseHelper instance = null;

    private KuchikomiDatabaseHelper(Context context) {
        super(context);
    }

    /**
     * Lazily created singleton that holds the application context, so no activity is kept alive
     * through it. Name and version are set only on the first call, before construction.
     */
    public static KuchikomiDatabaseHelper getInstance(Context context) {
        if(instance == null) {
            setDbName("kuchikomi.db");
            // Raising this needs a matching case in migrate for the previous version.
            setDbVersion(3); // <-- défini la version de la base de données
            instance = new KuchikomiDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Fresh installs get the latest schema here and run no migration.
        Log.i("KuchiomiDatabaseHelper", "onCreate SQL Tables started.");

        KuchiDao.createTable(db);
        KuchikomiDao.createTable(db);
        KuchiGroupDao.createTable(db);
        KuchiStatsDao.createTable(db);
        KuchikomiAdminDao.createTable(db);
        DataBufferDao.createTable(db);
        KomiSyncBufferDao.createTable(db);
        KomiSearchBufferDao.createTable(db);
        KuchiSyncBufferDao.createTable(db);

    }

    /**
     * A modifier pour chaque mise à jour de la version de la base de données.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // One step per version: going from 1 to 3 runs migrate(1) and then migrate(2).
        for (int i = oldVersion; i != newVersion; i++) {
            migrate(database, i);
        }
    }

    @Override
    protected void migrate(SQLiteDatabase db, int oldVersion) {
        Log.i("KuchiomiDatabaseHelper", "onUpgrade SQL Tables started with " + oldVersion + " version.");

        switch (oldVersion) {
            // 1 to 2 adds two KUCHI columns; 2 to 3 creates KOMI_SEARCH_BUFFER.
            case 1:
                KuchiDao.upgradeTable(db, oldVersion);
                break;
            case 2:
                KomiSearchBufferDao.createTable(db);
                break;
            default:
                break;
        }
    }

}
