package com.pelrenia.citykomi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrenia.citykomi.app.Start384Test;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Kuchi;
import com.pelrenia.citykomi.common.database.entities.Kuchikomi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The six migrations: a version-1 database opens at version 7 with its rows and defaults. */
@RunWith(RobolectricTestRunner.class)
public class CitykomiDatabaseTest {

    private static final String KUCHI_V1 = "(`kuchiId` INTEGER NOT NULL, `kuchiGroupId` INTEGER NOT NULL, `name` TEXT, "
            + "`logoBase64` TEXT, `photoBase64` TEXT, `address` TEXT, `mail` TEXT, `phoneNumber` TEXT, "
            + "`isListen` INTEGER NOT NULL, `textDetails` TEXT, `webSite` TEXT, `lat` REAL NOT NULL, "
            + "`lng` REAL NOT NULL, `isKuchiFlag` INTEGER NOT NULL, PRIMARY KEY(`kuchiId`))";

    @Test
    public void versionOneMigratesToSeven() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CitykomiDatabase.INSTANCE = null;
        context.deleteDatabase("citykomi_database");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("citykomi_database"), null);
        v1.execSQL("CREATE TABLE `Category` (`categoryId` INTEGER NOT NULL, `name` TEXT, `iconBase64` TEXT, PRIMARY KEY(`categoryId`))");
        v1.execSQL("CREATE TABLE `Flag` (`id` TEXT NOT NULL, `categoryId` INTEGER NOT NULL, `createdAt` INTEGER, `updatedAt` INTEGER, `kuchiId` INTEGER NOT NULL, `status` INTEGER NOT NULL, `description` TEXT, `photoBase64` TEXT, `photoRealPath` TEXT, `address` TEXT, `zipcode` TEXT, `city` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `showOnTop` INTEGER NOT NULL, `answerDate` INTEGER, `answerText` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`kuchiId`) REFERENCES `KuchiFlag`(`kuchiId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        v1.execSQL("CREATE INDEX `index_Flag_kuchiId` ON `Flag` (`kuchiId`)");
        v1.execSQL("CREATE TABLE `KuchiFlagCategoryCrossRef` (`kuchiId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`kuchiId`, `categoryId`))");
        v1.execSQL("CREATE INDEX `index_KuchiFlagCategoryCrossRef_categoryId` ON `KuchiFlagCategoryCrossRef` (`categoryId`)");
        v1.execSQL("CREATE TABLE `Kuchi` " + KUCHI_V1);
        v1.execSQL("CREATE TABLE `KuchiFlag` " + KUCHI_V1);
        v1.execSQL("CREATE TABLE `KuchiGroup` (`id` INTEGER NOT NULL, `name` TEXT, `logoBase64` TEXT, `isSubscribed` INTEGER, PRIMARY KEY(`id`))");
        v1.execSQL("CREATE TABLE `Kuchikomi` (`id` INTEGER NOT NULL, `kuchiId` INTEGER NOT NULL, `startAt` INTEGER, `endAt` INTEGER, `contentTypeId` INTEGER NOT NULL, `contentJson` TEXT, `nbThanks` INTEGER NOT NULL, `isThanking` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`kuchiId`) REFERENCES `Kuchi`(`kuchiId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        v1.execSQL("CREATE INDEX `index_Kuchikomi_kuchiId` ON `Kuchikomi` (`kuchiId`)");
        v1.execSQL("CREATE TABLE `Operation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `payload` TEXT, `type` INTEGER NOT NULL, `ongoing` INTEGER, `isUserMode` INTEGER, `timestamp` INTEGER)");
        v1.execSQL("INSERT INTO Kuchi (kuchiId, kuchiGroupId, name, isListen, lat, lng, isKuchiFlag) VALUES (5, 1, 'Town hall', 1, 0, 0, 0)");
        v1.execSQL("INSERT INTO Kuchikomi (id, kuchiId, contentTypeId, nbThanks, isThanking, isVisible) VALUES (9, 5, 1, 0, 0, 1)");
        v1.setVersion(1);
        v1.close();

        // Room refuses the main thread, so the checks run on the app's database thread.
        CitykomiDatabase.databaseExecutor.submit(() -> {
            CitykomiDatabase db = CitykomiDatabase.getInstance(context);
            Kuchi kuchi = db.getKuchiDao().getById(5);
            assertEquals("Town hall", kuchi.name);
            assertTrue(kuchi.isSearchable && kuchi.allowSharing && !kuchi.shouldUpdateCoverPhoto);
            Kuchikomi kuchikomi = db.getKuchikomiDao().getById(9);
            assertTrue(kuchikomi.updateAsset);
            try (Cursor c = db.query("SELECT COUNT(*) FROM InfoType", null)) {
                c.moveToFirst();
                assertEquals(0, c.getInt(0));
            }
            // the foreign key holds after the migrations: deleting the kuchi deletes its message
            db.getKuchiDao().deleteById(5);
            assertEquals(null, db.getKuchikomiDao().getById(9));
            assertEquals(7, db.getOpenHelper().getReadableDatabase().getVersion());
            return null;
        }).get();
        Start384Test.endProcess();
    }
}
