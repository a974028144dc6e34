package com.pelrenia.citykomi.common.database;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import data.AssetDao;
import data.FlagDao;
import data.FlagInfoDao;
import data.InfoDao;
import data.KuchiDao;
import data.KuchiFlagDao;
import data.KuchikomiDao;
import data.LogDao;
import data.SettingsDao;
import data.ShareDao;

import migrations.SchemaMigration;

import persistence.BaseDatabase;

import sqlite.SqlDatabase;

/**
 * Singleton database with one DAO accessor per table group.
 */
public abstract class CitykomiDatabase extends BaseDatabase {
    /**
     * One thread, so tasks queued here run one at a time in submission order.
     */
    public static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(1);

    /**
     * volatile is required for the double-checked locking below. Without it another thread could
     * see a partly built instance.
     */
    public static volatile CitykomiDatabase INSTANCE;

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

    /**
     * Built with the application context, so the singleton never holds an Activity. The second
     * null check stops two threads that passed the first check from both building a database.
     */
    public static CitykomiDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (CitykomiDatabase.class) {
                if (INSTANCE == null) {
                    BaseDatabase.Builder builder = new BaseDatabase.Builder<>(
                            context.getApplicationContext(),
                            CitykomiDatabase.class,
                            "citykomi_database");
                    // The migrations form a chain from 1 to 7. A device at version 3 runs 3_4,
                    // 4_5, 5_6 and 6_7 in order. A new schema version needs its own step
                    // registered here.
                    builder.addMigration(MIGRATION_1_2);
                    builder.addMigration(MIGRATION_2_3);
                    builder.addMigration(MIGRATION_3_4);
                    builder.addMigration(MIGRATION_4_5);
                    builder.addMigration(MIGRATION_5_6);
                    builder.addMigration(MIGRATION_6_7);
                    INSTANCE = (CitykomiDatabase) builder.build();
                }
            }
        }
        return INSTANCE;
    }

    public static final SchemaMigration MIGRATION_1_2 = new SchemaMigration(1, 2) {
        @Override
        public void migrate(SqlDatabase database) {
            // SQLite only allows ADD COLUMN with NOT NULL when a non-null DEFAULT is given. The
            // default also fills existing rows.
            database.execSql("ALTER TABLE Kuchi ADD COLUMN isSearchable INTEGER DEFAULT 1 NOT NULL");
            database.execSql("ALTER TABLE KuchiFlag ADD COLUMN isSearchable INTEGER DEFAULT 1 NOT NULL");
        }
    };

    public static final SchemaMigration MIGRATION_2_3 = new SchemaMigration(2, 3) {
        @Override
        public void migrate(SqlDatabase database) {
            database.execSql("ALTER TABLE Flag ADD COLUMN isVisible INTEGER DEFAULT 1 NOT NULL");
        }
    };

    public static final SchemaMigration MIGRATION_3_4 = new SchemaMigration(3, 4) {
        @Override
        public void migrate(SqlDatabase database) {
            database.execSql("ALTER TABLE Kuchi ADD COLUMN shouldUpdateCoverPhoto INTEGER DEFAULT 0 NOT NULL");
            database.execSql("ALTER TABLE KuchiFlag ADD COLUMN shouldUpdateCoverPhoto INTEGER DEFAULT 0 NOT NULL");
        }
    };

    public static final SchemaMigration MIGRATION_4_5 = new SchemaMigration(4, 5) {
        @Override
        public void migrate(SqlDatabase database) {
            database.execSql("CREATE TABLE InfoType (id INTEGER NOT NULL, name TEXT, type INTEGER NOT NULL, logoBase64 TEXT, PRIMARY KEY(id))");
            // Composite key, so each kuchi holds at most one value per info type.
            database.execSql("CREATE TABLE InfoKuchi (infoTypeId INTEGER NOT NULL, kuchiId INTEGER NOT NULL, value TEXT, weight INTEGER NOT NULL, PRIMARY KEY(infoTypeId, kuchiId))");
        }
    };

    public static final SchemaMigration MIGRATION_5_6 = new SchemaMigration(5, 6) {
        @Override
        public void migrate(SqlDatabase database) {
            database.execSql("ALTER TABLE Kuchi ADD COLUMN allowSharing INTEGER DEFAULT 1 NOT NULL");
            database.execSql("ALTER TABLE KuchiFlag ADD COLUMN allowSharing INTEGER DEFAULT 1 NOT NULL");
        }
    };

    public static final SchemaMigration MIGRATION_6_7 = new SchemaMigration(6, 7) {
        @Override
        public void migrate(SqlDatabase database) {
            // Existing Kuchikomi rows get 1 for the new column.
            database.execSql("ALTER TABLE Kuchikomi ADD COLUMN updateAsset INTEGER DEFAULT 1 NOT NULL");
        }
    };
}
