/*
 * Exercises subscription by search. The list's menu opens the search, and the test plays the
 * system's part by starting KomiSearchActivity with an ACTION_SEARCH intent. That activity is
 * expected to query the service once, start a second KomiSearchActivity holding the results, and
 * finish. Checked results, including one scrolled off screen, are sent through the publish menu
 * item and must show up as subscriptions locally and on the service, and their message must appear
 * on the list once it resumes.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.pelrenia.citykomi.module.komi.controller.KomiSearchActivity;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import it.gmariotti.cardslib.library.view.CardListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.PrefsHelper;

/** Job 13: search senders, check some in the results and subscribe to them. */
@RunWith(RobolectricTestRunner.class)
public class SearchSubscribeTest extends KomiTestBase {

    @Before
    public void setUp() throws Exception {
        KomiSetup.activate();
    }

    @Test
    public void checkedResultsAreSubscribed() throws Exception {
        ActivityController<KuchikomiListActivity> controller = Robolectric.buildActivity(KuchikomiListActivity.class).setup();
        KuchikomiListActivity list = controller.get();
        shadowOf(list).clickMenuItem(R.id.komi_research);
        // The list is paused, as it would be under the system's search dialog, and is resumed at
        // the end.
        controller.pause();
        // the system's search dialog then starts the searchable activity with the query
        Intent search = new Intent(list, KomiSearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "Valbourg");
        KomiSearchActivity progress = Robolectric.buildActivity(KomiSearchActivity.class, search).setup().get();
        // The searching activity must start exactly one results activity, with nothing else
        // started from the application.
        Intent done = Waits.nextStarted(30);
        assertEquals(KomiSearchActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(progress.isFinishing()); // no empty search screen left under the results
        assertEquals(null, shadowOf(KomiSetup.app()).getNextStartedActivity());
        // The service must have received a single search, for "Valbourg".
        assertEquals("[Valbourg]", server.data().searches().toString());

        KomiSearchActivity results = (KomiSearchActivity) Waits.start(done);
        ExpandableListView rows = results.findViewById(R.id.exp_kuchis);
        // Result checkboxes are tagged with the sender id as a Long, so the lookup uses 21L; an
        // Integer 21 would not be equal to it.
        assertTrue(Waits.until(() -> rows.findViewWithTag(21L) != null, 30));
        assertTrue(KomiSetup.texts(rows).contains("Boulangerie du Port"));
        ((CheckBox) rows.findViewWithTag(21L)).performClick();
        // the last result is checked too, then scrolled off the screen
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) rows.findViewWithTag(22L)).performClick();
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rows.findViewWithTag(22L));
        // Publishing must finish the results screen and subscribe to both 21 and 22, which the
        // service stores in that order.
        shadowOf(results).clickMenuItem(R.id.kuchi_menu_publish);
        assertTrue(results.isFinishing());
        assertTrue(Waits.until(() -> KomiSetup.app().getNetworkManager().getGroups().findKuchi(21) != null
                && KomiSetup.app().getNetworkManager().getGroups().findKuchi(22) != null, 30));
        assertEquals("[21,22]", server.data().komi(PrefsHelper.getKomiId(list)).getJSONArray("kuchis").toString());
        // back on the list, with the new sender's message
        controller.resume();
        // After resume, the cards must show the message of the newly subscribed sender.
        CardListView cards = list.findViewById(R.id.kuchikomi_list);
        assertTrue(Waits.until(() -> KomiSetup.texts(cards).contains("Galette des rois"), 30));
    }
}
