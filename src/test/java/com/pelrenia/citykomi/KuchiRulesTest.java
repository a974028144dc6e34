/*
 * Feeds hand-built sync documents straight into the app's storage controller, with no server
 * involved. One message of kuchi 11 is added with stats, updated, and deleted. It is then added
 * and deleted within one sync, and a further add follows. The list and KuchiStats are checked
 * after each step. Each syncWithServer call is applied asynchronously, so every step polls before
 * asserting. The last line checks that KuchiSyncParser's parse returns false for a JSON array in
 * place of an object.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrenia.citykomi.appcontroller.ApplicationController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.KuchiStats;
import unnamed.KuchiSyncParser;
import unnamed.KuchikomiController;
import unnamed.PrefsHelper;

/** The rules under the admin space: a kuchi sync applied to the admin tables and stats. */
@RunWith(RobolectricTestRunner.class)
public class KuchiRulesTest {

    @BeforeClass
    public static void dropStaleDatabase() throws Exception {
        KuchiAdmin.dropDatabaseHelper();
    }

    @After
    public void tearDown() throws Exception {
        KuchiAdmin.resetSingletons();
    }

    /**
     * Puts the message in the array named by kind and leaves the other two empty. For example,
     * "DELETED" gives ADDED_KUCHIKOMIS [], UPDATED_KUCHIKOMIS [] and DELETED_KUCHIKOMIS [m]. STATS
     * is added only when stats is non-null.
     */
    private static String sync(String kind, JSONObject message, JSONObject stats) throws Exception {
        JSONObject doc = new JSONObject();
        for (String k : new String[] {"ADDED", "UPDATED", "DELETED"}) {
            doc.put(k + "_KUCHIKOMIS", k.equals(kind) ? new JSONArray().put(message) : new JSONArray());
        }
        return stats == null ? doc.toString() : doc.put("STATS", stats).toString();
    }

    @Test
    public void syncAddsUpdatesAndDeletesTheKuchisMessagesAndKeepsTheStatsCurrent() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        PrefsHelper.setKuchiId(app, "11");
        // The kuchi id is stored before the storage is initialised; the message below belongs to
        // the same kuchi 11.
        app.initStorage();
        KuchikomiController storage = app.getStorage();
        // m is changed in place by the later puts (title, nb_thanks, id), so each later sync
        // carries the updated values.
        JSONObject m = new JSONObject().put("id", 7).put("kuchi_id", 11).put("title", "A").put("details", "d")
                .put("timestamp_begin_ms", 1700000000L).put("timestamp_end_ms", 1800000000L).put("nb_thanks", 4).put("photo", "");

        storage.syncWithServer(sync("ADDED", m, new JSONObject().put("NB_SUB", 3).put("NB_SUB_1MONTH", 2)));
        // Waits until both the message count and the percent from the STATS block have been
        // applied.
        assertTrue(Waits.until(() -> storage.getStore().getKuchikomiCount() == 1 && storage.getStore().getPercent() == 50f, 10));
        // The timestamps are read as seconds and multiplied by 1000: 1700000000 becomes
        // 1700000000000 ms.
        assertEquals(1700000000000L, storage.getList().getItem(0).getStartDate().getTime());
        assertEquals(1800000000000L, storage.getList().getItem(0).getEndDate().getTime());
        KuchiStats stats = storage.getStore();
        assertEquals(3, stats.getSubscriberCount());
        assertEquals(1, stats.getKuchikomiCount());
        // The thanks count comes from the message's nb_thanks, 4 here and 6 after the update.
        assertEquals(4, stats.getThanksCount());

        storage.syncWithServer(sync("UPDATED", m.put("title", "B").put("nb_thanks", 6), null));
        assertTrue(Waits.until(() -> storage.getStore().getThanksCount() == 6, 10));
        assertEquals("B", storage.getList().getItem(0).getTitle());
        // A sync with no STATS block keeps the subscriber count of 3 from the first sync.
        assertEquals(3, storage.getStore().getSubscriberCount());

        storage.syncWithServer(sync("DELETED", m, null));
        assertTrue(Waits.until(() -> storage.getStore().getKuchikomiCount() == 0, 10));
        assertEquals(0, storage.getList().size());

        // A message added and deleted in the same sync leaves nothing, and the sync goes on.
        storage.syncWithServer(new JSONObject(sync("ADDED", m.put("id", 8), null)).put("DELETED_KUCHIKOMIS", new JSONArray().put(m)).toString());
        // m now has id 9, so this adds a new message after the add-and-delete of id 8.
        storage.syncWithServer(sync("ADDED", m.put("id", 9), null));
        assertTrue(Waits.until(() -> storage.getList().size() > 0, 10));
        // Waiting for a non-empty list and then asserting exactly one row with id 9 shows that
        // message 8 did not survive.
        assertEquals(1, storage.getList().size());
        assertEquals(9, storage.getList().getItem(0).getRowId());

        // The parser is given "[]" with a null third argument.
        assertFalse(new KuchiSyncParser("[]", app, null).parse());
    }
}
