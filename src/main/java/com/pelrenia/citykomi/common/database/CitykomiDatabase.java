/*
 * Defines the app's Room database, with ten entity tables at schema version 7, and hands out one
 * shared instance. getInstance builds it lazily with double-checked locking and registers six
 * migrations that chain from version 1 to 7, so a device on any older schema is upgraded step by
 * step when the database is first opened. The single-thread executor is where the application
 * class queues database work, which keeps that work off the main thread and runs it one task at a
 * time.
 */
package com.pelrenia.citykomi.common.database;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import daos.AssetDao;
import daos.FlagDao;
import daos.FlagInfoDao;
import daos.InfoDao;
import daos.KuchiDao;
import daos.KuchiFlagDao;
import daos.KuchikomiDao;
import daos.LogDao;
import daos.SettingsDao;
import daos.ShareDao;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelrenia.citykomi.common.database.entities.Category;
import com.pelrenia.citykomi.common.database.entities.Flag;
import com.pelrenia.citykomi.common.database.entities.InfoKuchi;
import com.pelrenia.citykomi.common.database.entities.InfoType;
import com.pelrenia.citykomi.common.database.entities.Kuchi;
import com.pelrenia.citykomi.common.database.entities.KuchiFlag;
import com.pelrenia.citykomi.common.database.entities.KuchiFlagCategoryCrossRef;
import com.pelrenia.citykomi.common.database.entities.KuchiGroup;
import com.pelrenia.citykomi.common.database.entities.Kuchikomi;
import com.pelrenia.citykomi.common.database.entities.Operation;

/**
 * The version must equal the last migration's end point. Raising it needs a matching Migration
 * registered in getInstance, or Room fails to open a database built at an older version.
 */
@Database(entities = {Category.class, Flag.class, KuchiFlagCategoryCrossRef.class, Kuchi.class, KuchiFlag.class,
        KuchiGroup.class, Kuchikomi.class, Operation.class, InfoType.class, InfoKuchi.class}, version = 7)
public abstract class CitykomiDatabase extends RoomDatabase {
    // With one thread, submitted tasks never overlap and run in the order they were submitted.
    public static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(1);

    // volatile ensures that a thread reading a non-null value also sees the fully built database;
    // the double-checked lock in getInstance relies on this.
    public static volatile CitykomiDatabase INSTANCE;

    // Room generates the implementations of these DAO accessors.
    public abstract KuchiDao getKuchiDao();
    public abstract FlagDao getFlagDao();
    public abstract KuchiFlagDao getKuchiFlagDao();
    public abstract KuchikomiDao getKuchikomiDao();
    public abstract InfoDao getInfoDao();
    public abstract AssetDao getAssetDao();
    public abstract SettingsDao getSettingsDao();
    public abstract ShareDao getShareDao();
    public abstract LogDao getLogDao();
    public abstract FlagInfoDao getFlagInfoDao();

    public static CitykomiDatabase getInstance(final Context context) {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both saw null from each building a database.
        if (INSTANCE == null) {
            synchronized (CitykomiDatabase.class) {
                if (INSTANCE == null) {
                    // Built with the application context, so the singleton never holds a reference
                    // to an activity.
                    RoomDatabase.Builder<CitykomiDatabase> builder = Room.databaseBuilder(
                            context.getApplicationContext(),
                            CitykomiDatabase.class,
                            "citykomi_database");
                    builder.addMigrations(MIGRATION_1_2);
                    builder.addMigrations(MIGRATION_2_3);
                    builder.addMigrations(MIGRATION_3_4);
                    builder.addMigrations(MIGRATION_4_5);
                    builder.addMigrations(MIGRATION_5_6);
                    builder.addMigrations(MIGRATION_6_7);
                    INSTANCE = builder.build();
                }
            }
        }
        return INSTANCE;
    }

    // Every added column has a DEFAULT and NOT NULL, so existing rows get a value; after this step
    // each existing Kuchi and KuchiFlag row has isSearchable 1.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Kuchi ADD COLUMN isSearchable INTEGER DEFAULT 1 NOT NULL");
            database.execSQL("ALTER TABLE KuchiFlag ADD COLUMN isSearchable INTEGER DEFAULT 1 NOT NULL");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Flag ADD COLUMN isVisible INTEGER DEFAULT 1 NOT NULL");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Defaults to 0, unlike the other added flags, so existing rows start with
            // shouldUpdateCoverPhoto off.
            database.execSQL("ALTER TABLE Kuchi ADD COLUMN shouldUpdateCoverPhoto INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE KuchiFlag ADD COLUMN shouldUpdateCoverPhoto INTEGER DEFAULT 0 NOT NULL");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // These definitions must match the schema Room expects for the InfoType and InfoKuchi
            // entities, or validation fails on open. The composite key allows one InfoKuchi row
            // per info type per kuchi.
            database.execSQL("CREATE TABLE InfoType (id INTEGER NOT NULL, name TEXT, type INTEGER NOT NULL, logoBase64 TEXT, PRIMARY KEY(id))");
            database.execSQL("CREATE TABLE InfoKuchi (infoTypeId INTEGER NOT NULL, kuchiId INTEGER NOT NULL, value TEXT, weight INTEGER NOT NULL, PRIMARY KEY(infoTypeId, kuchiId))");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Kuchi ADD COLUMN allowSharing INTEGER DEFAULT 1 NOT NULL");
            database.execSQL("ALTER TABLE KuchiFlag ADD COLUMN allowSharing INTEGER DEFAULT 1 NOT NULL");
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing posts get updateAsset set to 1.
            database.execSQL("ALTER TABLE Kuchikomi ADD COLUMN updateAsset INTEGER DEFAULT 1 NOT NULL");
        }
    };
}
