/*
 * Sets up the app's SQLite database through Room. It hands Room an open helper whose delegate
 * builds ten entity tables plus room_master_table in a, and in b compares each table's columns,
 * foreign keys and indices with the layout it expects. The other overrides tell Room which tables
 * to track for changes, that there are no migrations or auto-migration specs, and which DAO types
 * exist, each mapped to an empty list. Ten volatile fields cache DAO implementations, which the
 * getters create lazily under a lock on the database object and then reuse. The CREATE statements
 * in a and the expectations in b describe the same schema, so they must change together.
 */
package com.pelrenia.citykomi.common.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import daos.AssetDao;
import daos.AssetDao_Impl;
import daos.FlagDao;
import daos.FlagDao_Impl;
import daos.FlagInfoDao;
import daos.FlagInfoDao_Impl;
import daos.InfoDao;
import daos.InfoDao_Impl;
import daos.KuchiDao;
import daos.KuchiDao_Impl;
import daos.KuchiFlagDao;
import daos.KuchiFlagDao_Impl;
import daos.KuchikomiDao;
import daos.KuchikomiDao_Impl;
import daos.LogDao;
import daos.LogDao_Impl;
import daos.SettingsDao;
import daos.SettingsDao_Impl;
import daos.ShareDao;
import daos.ShareDao_Impl;

public final class CitykomiDatabase_Impl extends CitykomiDatabase {
  public static final int DEFAULT_VALUE;

  /**
   * Each of the ten DAO fields starts null and is set once by its getter. volatile lets a getter's
   * unlocked first read see a fully built object. Because of that, the lock is only taken until
   * the first instance exists.
   */
  public volatile FlagDao flagDao;

  public volatile KuchiDao kuchiDao;

  public volatile InfoDao infoDao;

  public volatile AssetDao assetDao;

  public volatile KuchiFlagDao kuchiFlagDao;

  public volatile KuchikomiDao kuchikomiDao;

  public volatile SettingsDao settingsDao;

  public volatile ShareDao shareDao;

  public volatile LogDao logDao;

  public volatile FlagInfoDao flagInfoDao;

  static {
    DEFAULT_VALUE = 0;
  }

  // Builds the open helper that creates and validates the schema
  @Override
  public SupportSQLiteOpenHelper d(DatabaseConfiguration configuration) {
    // The delegate carries both schema steps: a builds the tables and b validates them. The first
    // string after the delegate is the same identity hash that a writes into room_master_table. A
    // schema change that updates one of them must update the other.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      // Creates all tables and records the schema identity hash
      @Override
      public void a(SupportSQLiteDatabase _db) {
        // Every statement uses IF NOT EXISTS, so running a against a database that already holds
        // some of these tables leaves those tables as they are instead of failing.
        _db.m("CREATE TABLE IF NOT EXISTS `Category` (`categoryId` INTEGER NOT NULL, `name` TEXT, `iconBase64` TEXT, PRIMARY KEY(`categoryId`))");
        // Flag's kuchiId points at KuchiFlag, not Kuchi. With ON DELETE CASCADE and foreign key
        // enforcement on, SQLite removes a KuchiFlag row's Flag rows when that row is deleted.
        // Flag's id key is TEXT, unlike the INTEGER keys of the other tables.
        _db.m("CREATE TABLE IF NOT EXISTS `Flag` (`id` TEXT NOT NULL, `categoryId` INTEGER NOT NULL, `createdAt` INTEGER, `updatedAt` INTEGER, `kuchiId` INTEGER NOT NULL, `status` INTEGER NOT NULL, `description` TEXT, `photoBase64` TEXT, `photoRealPath` TEXT, `address` TEXT, `zipcode` TEXT, `city` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `showOnTop` INTEGER NOT NULL, `answerDate` INTEGER, `answerText` TEXT, `isVisible` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`kuchiId`) REFERENCES `KuchiFlag`(`kuchiId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign key column so lookups and cascades by kuchiId need not scan all of
        // Flag. b expects this exact index name.
        _db.m("CREATE INDEX IF NOT EXISTS `index_Flag_kuchiId` ON `Flag` (`kuchiId`)");
        // The composite primary key lets each (kuchiId, categoryId) pair appear at most once, so
        // inserting a duplicate pair breaks the key constraint. No foreign keys are declared, so a
        // pair may name ids that are absent from KuchiFlag or Category.
        _db.m("CREATE TABLE IF NOT EXISTS `KuchiFlagCategoryCrossRef` (`kuchiId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`kuchiId`, `categoryId`))");
        // The composite key already serves lookups that start with kuchiId. This index covers
        // lookups by categoryId alone.
        _db.m("CREATE INDEX IF NOT EXISTS `index_KuchiFlagCategoryCrossRef_categoryId` ON `KuchiFlagCategoryCrossRef` (`categoryId`)");
        // Kuchi and KuchiFlag have identical column lists. A column added to one is not added to
        // the other, and b checks each table separately.
        _db.m("CREATE TABLE IF NOT EXISTS `Kuchi` (`kuchiId` INTEGER NOT NULL, `kuchiGroupId` INTEGER NOT NULL, `name` TEXT, `logoBase64` TEXT, `photoBase64` TEXT, `address` TEXT, `mail` TEXT, `phoneNumber` TEXT, `isListen` INTEGER NOT NULL, `textDetails` TEXT, `webSite` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `isKuchiFlag` INTEGER NOT NULL, `isSearchable` INTEGER NOT NULL, `shouldUpdateCoverPhoto` INTEGER NOT NULL, `allowSharing` INTEGER NOT NULL, PRIMARY KEY(`kuchiId`))");
        _db.m("CREATE TABLE IF NOT EXISTS `KuchiFlag` (`kuchiId` INTEGER NOT NULL, `kuchiGroupId` INTEGER NOT NULL, `name` TEXT, `logoBase64` TEXT, `photoBase64` TEXT, `address` TEXT, `mail` TEXT, `phoneNumber` TEXT, `isListen` INTEGER NOT NULL, `textDetails` TEXT, `webSite` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `isKuchiFlag` INTEGER NOT NULL, `isSearchable` INTEGER NOT NULL, `shouldUpdateCoverPhoto` INTEGER NOT NULL, `allowSharing` INTEGER NOT NULL, PRIMARY KEY(`kuchiId`))");
        // isSubscribed has no NOT NULL, so it may hold null, and b marks it as nullable to match.
        _db.m("CREATE TABLE IF NOT EXISTS `KuchiGroup` (`id` INTEGER NOT NULL, `name` TEXT, `logoBase64` TEXT, `isSubscribed` INTEGER, PRIMARY KEY(`id`))");
        // Kuchikomi rows hang off Kuchi rows. With enforcement on, deleting a Kuchi row deletes
        // its Kuchikomi rows through the cascade.
        _db.m("CREATE TABLE IF NOT EXISTS `Kuchikomi` (`id` INTEGER NOT NULL, `kuchiId` INTEGER NOT NULL, `startAt` INTEGER, `endAt` INTEGER, `contentTypeId` INTEGER NOT NULL, `contentJson` TEXT, `nbThanks` INTEGER NOT NULL, `isThanking` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, `updateAsset` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`kuchiId`) REFERENCES `Kuchi`(`kuchiId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.m("CREATE INDEX IF NOT EXISTS `index_Kuchikomi_kuchiId` ON `Kuchikomi` (`kuchiId`)");
        // Operation is the only table with AUTOINCREMENT, so SQLite assigns its id and never
        // reuses the ids of deleted rows. ongoing, isUserMode and timestamp may be null.
        _db.m("CREATE TABLE IF NOT EXISTS `Operation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `payload` TEXT, `type` INTEGER NOT NULL, `ongoing` INTEGER, `isUserMode` INTEGER, `timestamp` INTEGER)");
        _db.m("CREATE TABLE IF NOT EXISTS `InfoType` (`id` INTEGER NOT NULL, `name` TEXT, `type` INTEGER NOT NULL, `logoBase64` TEXT, PRIMARY KEY(`id`))");
        // Keyed by the (infoTypeId, kuchiId) pair, so one Kuchi holds at most one value per info
        // type. No foreign keys tie either id to InfoType or Kuchi.
        _db.m("CREATE TABLE IF NOT EXISTS `InfoKuchi` (`infoTypeId` INTEGER NOT NULL, `kuchiId` INTEGER NOT NULL, `value` TEXT, `weight` INTEGER NOT NULL, PRIMARY KEY(`infoTypeId`, `kuchiId`))");
        // room_master_table keeps one row, with id 42. INSERT OR REPLACE overwrites that row on
        // every run of a. This table is checked neither in b nor listed in the tracker built by c.
        _db.m("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.m("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'be91c8b84a7fff15bbc33376f6798f31')");
      }

      // Compares every expected table with the one found in the database
      @Override
      public RoomOpenHelper.ValidationResult b(SupportSQLiteDatabase _db) {
        // Each TableInfo.Column lists, in order, the name, the SQL type, whether it is NOT NULL,
        // its position in the primary key (0 when not part of it) and a null default. Here
        // categoryId is NOT NULL at key position 1, matching PRIMARY KEY(`categoryId`) in a.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(3);
        _columnsCategory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1, null, 1));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsCategory.put("iconBase64", new TableInfo.Column("iconBase64", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.a(_db, "Category");
        // Validation stops at the first table that differs. The failure text therefore names only
        // that table, giving the expected description followed by the one labelled Found.
        if (!_infoCategory.equals(_existingCategory)) {
          // The message puts the entity class name in parentheses and then both table
          // descriptions, so a report shows which columns, keys or indices disagree.
          return new RoomOpenHelper.ValidationResult(false, "Category(com.pelrenia.citykomi.common.database.entities.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Flag expects eighteen columns. id is the only key column (position 1) and is TEXT and
        // NOT NULL, as in its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFlag = new HashMap<String, TableInfo.Column>(18);
        _columnsFlag.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsFlag.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsFlag.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0, null, 1));
        _columnsFlag.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0, null, 1));
        _columnsFlag.put("kuchiId", new TableInfo.Column("kuchiId", "INTEGER", true, 0, null, 1));
        _columnsFlag.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsFlag.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsFlag.put("photoBase64", new TableInfo.Column("photoBase64", "TEXT", false, 0, null, 1));
        _columnsFlag.put("photoRealPath", new TableInfo.Column("photoRealPath", "TEXT", false, 0, null, 1));
        _columnsFlag.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsFlag.put("zipcode", new TableInfo.Column("zipcode", "TEXT", false, 0, null, 1));
        _columnsFlag.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsFlag.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        _columnsFlag.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
        _columnsFlag.put("showOnTop", new TableInfo.Column("showOnTop", "INTEGER", true, 0, null, 1));
        _columnsFlag.put("answerDate", new TableInfo.Column("answerDate", "INTEGER", false, 0, null, 1));
        _columnsFlag.put("answerText", new TableInfo.Column("answerText", "TEXT", false, 0, null, 1));
        _columnsFlag.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFlag = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments follow the SQL clause: the referenced table KuchiFlag, CASCADE for
        // deletes, NO ACTION for updates, then the child column and the parent column, both
        // kuchiId. Swapping CASCADE and NO ACTION here would no longer match a.
        _foreignKeysFlag.add(new TableInfo.ForeignKey("KuchiFlag", "CASCADE", "NO ACTION",Arrays.asList("kuchiId"), Arrays.asList("kuchiId")));
        final HashSet<TableInfo.Index> _indicesFlag = new HashSet<TableInfo.Index>(1);
        // false marks the index as not unique, matching the plain CREATE INDEX in a. ASC is the
        // sort order of its single column.
        _indicesFlag.add(new TableInfo.Index("index_Flag_kuchiId", false, Arrays.asList("kuchiId"), Arrays.asList("ASC")));
        final TableInfo _infoFlag = new TableInfo("Flag", _columnsFlag, _foreignKeysFlag, _indicesFlag);
        final TableInfo _existingFlag = TableInfo.a(_db, "Flag");
        if (!_infoFlag.equals(_existingFlag)) {
          return new RoomOpenHelper.ValidationResult(false, "Flag(com.pelrenia.citykomi.common.database.entities.Flag).\n"
                  + " Expected:\n" + _infoFlag + "\n"
                  + " Found:\n" + _existingFlag);
        }
        final HashMap<String, TableInfo.Column> _columnsKuchiFlagCategoryCrossRef = new HashMap<String, TableInfo.Column>(2);
        // Composite key example: kuchiId is position 1 and categoryId is position 2, the order in
        // PRIMARY KEY(`kuchiId`, `categoryId`). Swapping the numbers would describe a different
        // key.
        _columnsKuchiFlagCategoryCrossRef.put("kuchiId", new TableInfo.Column("kuchiId", "INTEGER", true, 1, null, 1));
        _columnsKuchiFlagCategoryCrossRef.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKuchiFlagCategoryCrossRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKuchiFlagCategoryCrossRef = new HashSet<TableInfo.Index>(1);
        _indicesKuchiFlagCategoryCrossRef.add(new TableInfo.Index("index_KuchiFlagCategoryCrossRef_categoryId", false, Arrays.asList("categoryId"), Arrays.asList("ASC")));
        final TableInfo _infoKuchiFlagCategoryCrossRef = new TableInfo("KuchiFlagCategoryCrossRef", _columnsKuchiFlagCategoryCrossRef, _foreignKeysKuchiFlagCategoryCrossRef, _indicesKuchiFlagCategoryCrossRef);
        final TableInfo _existingKuchiFlagCategoryCrossRef = TableInfo.a(_db, "KuchiFlagCategoryCrossRef");
        if (!_infoKuchiFlagCategoryCrossRef.equals(_existingKuchiFlagCategoryCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "KuchiFlagCategoryCrossRef(com.pelrenia.citykomi.common.database.entities.KuchiFlagCategoryCrossRef).\n"
                  + " Expected:\n" + _infoKuchiFlagCategoryCrossRef + "\n"
                  + " Found:\n" + _existingKuchiFlagCategoryCrossRef);
        }
        // Kuchi's seventeen columns repeat, name for name, the ones checked for KuchiFlag next.
        // Only the table name differs.
        final HashMap<String, TableInfo.Column> _columnsKuchi = new HashMap<String, TableInfo.Column>(17);
        _columnsKuchi.put("kuchiId", new TableInfo.Column("kuchiId", "INTEGER", true, 1, null, 1));
        _columnsKuchi.put("kuchiGroupId", new TableInfo.Column("kuchiGroupId", "INTEGER", true, 0, null, 1));
        _columnsKuchi.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsKuchi.put("logoBase64", new TableInfo.Column("logoBase64", "TEXT", false, 0, null, 1));
        _columnsKuchi.put("photoBase64", new TableInfo.Column("photoBase64", "TEXT", false, 0, null, 1));
        _columnsKuchi.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsKuchi.put("mail", new TableInfo.Column("mail", "TEXT", false, 0, null, 1));
        _columnsKuchi.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, null, 1));
        _columnsKuchi.put("isListen", new TableInfo.Column("isListen", "INTEGER", true, 0, null, 1));
        _columnsKuchi.put("textDetails", new TableInfo.Column("textDetails", "TEXT", false, 0, null, 1));
        _columnsKuchi.put("webSite", new TableInfo.Column("webSite", "TEXT", false, 0, null, 1));
        _columnsKuchi.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        _columnsKuchi.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
        _columnsKuchi.put("isKuchiFlag", new TableInfo.Column("isKuchiFlag", "INTEGER", true, 0, null, 1));
        _columnsKuchi.put("isSearchable", new TableInfo.Column("isSearchable", "INTEGER", true, 0, null, 1));
        _columnsKuchi.put("shouldUpdateCoverPhoto", new TableInfo.Column("shouldUpdateCoverPhoto", "INTEGER", true, 0, null, 1));
        _columnsKuchi.put("allowSharing", new TableInfo.Column("allowSharing", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKuchi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKuchi = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKuchi = new TableInfo("Kuchi", _columnsKuchi, _foreignKeysKuchi, _indicesKuchi);
        final TableInfo _existingKuchi = TableInfo.a(_db, "Kuchi");
        if (!_infoKuchi.equals(_existingKuchi)) {
          return new RoomOpenHelper.ValidationResult(false, "Kuchi(com.pelrenia.citykomi.common.database.entities.Kuchi).\n"
                  + " Expected:\n" + _infoKuchi + "\n"
                  + " Found:\n" + _existingKuchi);
        }
        // Same column list as Kuchi, but checked against KuchiFlag, the table that Flag's foreign
        // key references.
        final HashMap<String, TableInfo.Column> _columnsKuchiFlag = new HashMap<String, TableInfo.Column>(17);
        _columnsKuchiFlag.put("kuchiId", new TableInfo.Column("kuchiId", "INTEGER", true, 1, null, 1));
        _columnsKuchiFlag.put("kuchiGroupId", new TableInfo.Column("kuchiGroupId", "INTEGER", true, 0, null, 1));
        _columnsKuchiFlag.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsKuchiFlag.put("logoBase64", new TableInfo.Column("logoBase64", "TEXT", false, 0, null, 1));
        _columnsKuchiFlag.put("photoBase64", new TableInfo.Column("photoBase64", "TEXT", false, 0, null, 1));
        _columnsKuchiFlag.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsKuchiFlag.put("mail", new TableInfo.Column("mail", "TEXT", false, 0, null, 1));
        _columnsKuchiFlag.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, null, 1));
        _columnsKuchiFlag.put("isListen", new TableInfo.Column("isListen", "INTEGER", true, 0, null, 1));
        _columnsKuchiFlag.put("textDetails", new TableInfo.Column("textDetails", "TEXT", false, 0, null, 1));
        _columnsKuchiFlag.put("webSite", new TableInfo.Column("webSite", "TEXT", false, 0, null, 1));
        _columnsKuchiFlag.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        _columnsKuchiFlag.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
        _columnsKuchiFlag.put("isKuchiFlag", new TableInfo.Column("isKuchiFlag", "INTEGER", true, 0, null, 1));
        _columnsKuchiFlag.put("isSearchable", new TableInfo.Column("isSearchable", "INTEGER", true, 0, null, 1));
        _columnsKuchiFlag.put("shouldUpdateCoverPhoto", new TableInfo.Column("shouldUpdateCoverPhoto", "INTEGER", true, 0, null, 1));
        _columnsKuchiFlag.put("allowSharing", new TableInfo.Column("allowSharing", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKuchiFlag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKuchiFlag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKuchiFlag = new TableInfo("KuchiFlag", _columnsKuchiFlag, _foreignKeysKuchiFlag, _indicesKuchiFlag);
        final TableInfo _existingKuchiFlag = TableInfo.a(_db, "KuchiFlag");
        if (!_infoKuchiFlag.equals(_existingKuchiFlag)) {
          return new RoomOpenHelper.ValidationResult(false, "KuchiFlag(com.pelrenia.citykomi.common.database.entities.KuchiFlag).\n"
                  + " Expected:\n" + _infoKuchiFlag + "\n"
                  + " Found:\n" + _existingKuchiFlag);
        }
        // KuchiGroup has four columns. Only id is NOT NULL, at key position 1. isSubscribed is the
        // nullable INTEGER here, mirroring its missing NOT NULL in a.
        final HashMap<String, TableInfo.Column> _columnsKuchiGroup = new HashMap<String, TableInfo.Column>(4);
        _columnsKuchiGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsKuchiGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsKuchiGroup.put("logoBase64", new TableInfo.Column("logoBase64", "TEXT", false, 0, null, 1));
        _columnsKuchiGroup.put("isSubscribed", new TableInfo.Column("isSubscribed", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKuchiGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKuchiGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKuchiGroup = new TableInfo("KuchiGroup", _columnsKuchiGroup, _foreignKeysKuchiGroup, _indicesKuchiGroup);
        final TableInfo _existingKuchiGroup = TableInfo.a(_db, "KuchiGroup");
        if (!_infoKuchiGroup.equals(_existingKuchiGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "KuchiGroup(com.pelrenia.citykomi.common.database.entities.KuchiGroup).\n"
                  + " Expected:\n" + _infoKuchiGroup + "\n"
                  + " Found:\n" + _existingKuchiGroup);
        }
        // Kuchikomi expects ten columns, one foreign key to Kuchi and one index on kuchiId. All
        // three must match for this table to pass.
        final HashMap<String, TableInfo.Column> _columnsKuchikomi = new HashMap<String, TableInfo.Column>(10);
        _columnsKuchikomi.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsKuchikomi.put("kuchiId", new TableInfo.Column("kuchiId", "INTEGER", true, 0, null, 1));
        _columnsKuchikomi.put("startAt", new TableInfo.Column("startAt", "INTEGER", false, 0, null, 1));
        _columnsKuchikomi.put("endAt", new TableInfo.Column("endAt", "INTEGER", false, 0, null, 1));
        _columnsKuchikomi.put("contentTypeId", new TableInfo.Column("contentTypeId", "INTEGER", true, 0, null, 1));
        _columnsKuchikomi.put("contentJson", new TableInfo.Column("contentJson", "TEXT", false, 0, null, 1));
        _columnsKuchikomi.put("nbThanks", new TableInfo.Column("nbThanks", "INTEGER", true, 0, null, 1));
        _columnsKuchikomi.put("isThanking", new TableInfo.Column("isThanking", "INTEGER", true, 0, null, 1));
        _columnsKuchikomi.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
        _columnsKuchikomi.put("updateAsset", new TableInfo.Column("updateAsset", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKuchikomi = new HashSet<TableInfo.ForeignKey>(1);
        // Same shape as Flag's key, but the parent table is Kuchi. Deletes cascade and updates
        // take no action.
        _foreignKeysKuchikomi.add(new TableInfo.ForeignKey("Kuchi", "CASCADE", "NO ACTION",Arrays.asList("kuchiId"), Arrays.asList("kuchiId")));
        final HashSet<TableInfo.Index> _indicesKuchikomi = new HashSet<TableInfo.Index>(1);
        _indicesKuchikomi.add(new TableInfo.Index("index_Kuchikomi_kuchiId", false, Arrays.asList("kuchiId"), Arrays.asList("ASC")));
        final TableInfo _infoKuchikomi = new TableInfo("Kuchikomi", _columnsKuchikomi, _foreignKeysKuchikomi, _indicesKuchikomi);
        final TableInfo _existingKuchikomi = TableInfo.a(_db, "Kuchikomi");
        if (!_infoKuchikomi.equals(_existingKuchikomi)) {
          return new RoomOpenHelper.ValidationResult(false, "Kuchikomi(com.pelrenia.citykomi.common.database.entities.Kuchikomi).\n"
                  + " Expected:\n" + _infoKuchikomi + "\n"
                  + " Found:\n" + _existingKuchikomi);
        }
        final HashMap<String, TableInfo.Column> _columnsOperation = new HashMap<String, TableInfo.Column>(6);
        // id is listed as NOT NULL with key position 1, matching INTEGER PRIMARY KEY AUTOINCREMENT
        // NOT NULL in a.
        _columnsOperation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsOperation.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, 1));
        _columnsOperation.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsOperation.put("ongoing", new TableInfo.Column("ongoing", "INTEGER", false, 0, null, 1));
        _columnsOperation.put("isUserMode", new TableInfo.Column("isUserMode", "INTEGER", false, 0, null, 1));
        _columnsOperation.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperation = new TableInfo("Operation", _columnsOperation, _foreignKeysOperation, _indicesOperation);
        final TableInfo _existingOperation = TableInfo.a(_db, "Operation");
        if (!_infoOperation.equals(_existingOperation)) {
          return new RoomOpenHelper.ValidationResult(false, "Operation(com.pelrenia.citykomi.common.database.entities.Operation).\n"
                  + " Expected:\n" + _infoOperation + "\n"
                  + " Found:\n" + _existingOperation);
        }
        final HashMap<String, TableInfo.Column> _columnsInfoType = new HashMap<String, TableInfo.Column>(4);
        // InfoType keeps both id and type NOT NULL. name and logoBase64 are nullable TEXT.
        _columnsInfoType.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsInfoType.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsInfoType.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsInfoType.put("logoBase64", new TableInfo.Column("logoBase64", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInfoType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInfoType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInfoType = new TableInfo("InfoType", _columnsInfoType, _foreignKeysInfoType, _indicesInfoType);
        final TableInfo _existingInfoType = TableInfo.a(_db, "InfoType");
        if (!_infoInfoType.equals(_existingInfoType)) {
          return new RoomOpenHelper.ValidationResult(false, "InfoType(com.pelrenia.citykomi.common.database.entities.InfoType).\n"
                  + " Expected:\n" + _infoInfoType + "\n"
                  + " Found:\n" + _existingInfoType);
        }
        final HashMap<String, TableInfo.Column> _columnsInfoKuchi = new HashMap<String, TableInfo.Column>(4);
        // InfoKuchi's key spans infoTypeId (position 1) and then kuchiId (position 2), mirroring
        // PRIMARY KEY(`infoTypeId`, `kuchiId`).
        _columnsInfoKuchi.put("infoTypeId", new TableInfo.Column("infoTypeId", "INTEGER", true, 1, null, 1));
        _columnsInfoKuchi.put("kuchiId", new TableInfo.Column("kuchiId", "INTEGER", true, 2, null, 1));
        _columnsInfoKuchi.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsInfoKuchi.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInfoKuchi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInfoKuchi = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInfoKuchi = new TableInfo("InfoKuchi", _columnsInfoKuchi, _foreignKeysInfoKuchi, _indicesInfoKuchi);
        final TableInfo _existingInfoKuchi = TableInfo.a(_db, "InfoKuchi");
        if (!_infoInfoKuchi.equals(_existingInfoKuchi)) {
          return new RoomOpenHelper.ValidationResult(false, "InfoKuchi(com.pelrenia.citykomi.common.database.entities.InfoKuchi).\n"
                  + " Expected:\n" + _infoInfoKuchi + "\n"
                  + " Found:\n" + _existingInfoKuchi);
        }
        // Reached only when all ten tables matched, so it returns true with no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "be91c8b84a7fff15bbc33376f6798f31", "33e923f07e8b4cefe1924088df88ff6a");
    // context and name are read from the configuration passed to d. A null context stops here with
    // IllegalArgumentException before any framework helper is built.
    final Context context = configuration.b;
    final String name = configuration.c;
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The framework helper receives _openHelper as its callback, which is how the delegate's a and
    // b are reached.
    return new FrameworkSQLiteOpenHelper(context, name, _openHelper, false);
  }

  @Override
  public Map<Class<?>, List<Class<?>>> g() {
    // The keys cover all ten DAO types that have getters below, each mapped to an empty list. The
    // HashMap is built afresh on every call.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(KuchikomiDao.class, Collections.emptyList());
    _typeConvertersMap.put(SettingsDao.class, Collections.emptyList());
    _typeConvertersMap.put(ShareDao.class, Collections.emptyList());
    _typeConvertersMap.put(LogDao.class, Collections.emptyList());
    _typeConvertersMap.put(FlagInfoDao.class, Collections.emptyList());
    _typeConvertersMap.put(KuchiDao.class, Collections.emptyList());
    _typeConvertersMap.put(FlagDao.class, Collections.emptyList());
    _typeConvertersMap.put(AssetDao.class, Collections.emptyList());
    _typeConvertersMap.put(KuchiFlagDao.class, Collections.emptyList());
    _typeConvertersMap.put(InfoDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public InvalidationTracker c() {
    // No shadow tables or views are declared, so both maps start empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same ten tables that a creates and leaves out room_master_table. A table added in
    // a but not here would not be watched by this tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Category","Flag","KuchiFlagCategoryCrossRef","Kuchi","KuchiFlag","KuchiGroup","Kuchikomi","Operation","InfoType","InfoKuchi");
  }

  @Override
  public List<Migration> e(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // The spec map argument is not read. Arrays.asList() with no arguments returns an empty
    // fixed-size list, so no migration steps are supplied.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> f() {
    // Returns a new, empty mutable set, meaning no auto-migration spec classes are declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public KuchiDao getKuchiDao() {
    // Double-checked locking: after the first call, the unlocked read returns the cached DAO. Only
    // a caller that sees null takes the lock.
    if (kuchiDao != null) {
      return kuchiDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the DAO between
        // the first read and taking the lock. Without this check two instances could be built.
        if(kuchiDao == null) {
          // The implementation is given this database object. The volatile write publishes it to
          // later unlocked reads.
          kuchiDao = new KuchiDao_Impl(this);
        }
        return kuchiDao;
      }
    }
  }

  @Override
  public FlagDao getFlagDao() {
    if (flagDao != null) {
      return flagDao;
    } else {
      // The lock is the database object itself, shared by every getter. First calls to different
      // getters on separate threads therefore wait on each other.
      synchronized(this) {
        if(flagDao == null) {
          flagDao = new FlagDao_Impl(this);
        }
        return flagDao;
      }
    }
  }

  @Override
  public InfoDao getInfoDao() {
    if (infoDao != null) {
      return infoDao;
    } else {
      synchronized(this) {
        // Created at most once per database object, and every later caller receives this same
        // instance.
        if(infoDao == null) {
          infoDao = new InfoDao_Impl(this);
        }
        return infoDao;
      }
    }
  }

  @Override
  public KuchiFlagDao getKuchiFlagDao() {
    if (kuchiFlagDao != null) {
      return kuchiFlagDao;
    } else {
      synchronized(this) {
        // The null test inside the block is what keeps a second thread from replacing an instance
        // that a first thread just stored.
        if(kuchiFlagDao == null) {
          kuchiFlagDao = new KuchiFlagDao_Impl(this);
        }
        return kuchiFlagDao;
      }
    }
  }

  @Override
  public KuchikomiDao getKuchikomiDao() {
    if (kuchikomiDao != null) {
      return kuchikomiDao;
    } else {
      synchronized(this) {
        // After this assignment, later calls return from the unlocked read and never enter this
        // block again.
        if(kuchikomiDao == null) {
          kuchikomiDao = new KuchikomiDao_Impl(this);
        }
        return kuchikomiDao;
      }
    }
  }

  @Override
  public AssetDao getAssetDao() {
    if (assetDao != null) {
      return assetDao;
    } else {
      synchronized(this) {
        // Same lazy pattern as the other getters. The returned value is read inside the lock, so
        // it is the instance stored by whichever thread got there first.
        if(assetDao == null) {
          assetDao = new AssetDao_Impl(this);
        }
        return assetDao;
      }
    }
  }

  @Override
  public SettingsDao getSettingsDao() {
    if (settingsDao != null) {
      return settingsDao;
    } else {
      synchronized(this) {
        // Construction happens while holding the database lock, so a slow constructor delays first
        // calls to all other getters too.
        if(settingsDao == null) {
          settingsDao = new SettingsDao_Impl(this);
        }
        return settingsDao;
      }
    }
  }

  @Override
  public ShareDao getShareDao() {
    if (shareDao != null) {
      return shareDao;
    } else {
      synchronized(this) {
        // Returns the cached instance on repeat calls, and never null once this block completes.
        if(shareDao == null) {
          shareDao = new ShareDao_Impl(this);
        }
        return shareDao;
      }
    }
  }

  @Override
  public LogDao getLogDao() {
    if (logDao != null) {
      return logDao;
    } else {
      synchronized(this) {
        // Only this block writes logDao, so the field changes from null to an instance exactly
        // once.
        if(logDao == null) {
          logDao = new LogDao_Impl(this);
        }
        return logDao;
      }
    }
  }

  @Override
  public FlagInfoDao getFlagInfoDao() {
    if (flagInfoDao != null) {
      return flagInfoDao;
    } else {
      synchronized(this) {
        // Last of the ten getters. Like the rest, it relies on flagInfoDao being volatile for the
        // unlocked read.
        if(flagInfoDao == null) {
          flagInfoDao = new FlagInfoDao_Impl(this);
        }
        return flagInfoDao;
      }
    }
  }
}
