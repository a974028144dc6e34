package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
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

/** Job 13: search senders, check one in the results and subscribe to it. */
@RunWith(RobolectricTestRunner.class)
public class SearchSubscribeTest extends KomiTestBase {

    @Before
    public void setUp() throws Exception {
        KomiSetup.activate();
    }

    @Test
    public void checkedResultIsSubscribed() throws Exception {
        ActivityController<KuchikomiListActivity> controller = Robolectric.buildActivity(KuchikomiListActivity.class).setup();
        KuchikomiListActivity list = controller.get();
        shadowOf(list).clickMenuItem(R.id.komi_research);
        controller.pause();
        // the system's search dialog then starts the searchable activity with the query
        Intent search = new Intent(list, KomiSearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "boulangerie");
        KomiSearchActivity progress = Robolectric.buildActivity(KomiSearchActivity.class, search).setup().get();
        Intent done = Waits.nextStarted(30);
        assertEquals(KomiSearchActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(progress.isFinishing()); // no empty search screen left under the results
        assertEquals(null, shadowOf(KomiSetup.app()).getNextStartedActivity());
        assertEquals("[boulangerie]", server.data().searches().toString());

        KomiSearchActivity results = (KomiSearchActivity) Waits.start(done);
        ExpandableListView rows = results.findViewById(R.id.exp_kuchis);
        CheckBox[] box = new CheckBox[1];
        assertTrue(Waits.until(() -> rows.getChildCount() > 1
                && (box[0] = rows.getChildAt(1).findViewById(R.id.kuchi_search_checkbox)) != null, 30));
        assertTrue(KomiSetup.texts(rows).contains("Boulangerie du Port"));
        box[0].performClick();
        shadowOf(results).clickMenuItem(R.id.kuchi_menu_publish);
        assertTrue(results.isFinishing());
        assertTrue(Waits.until(() -> KomiSetup.app().getNetworkManager().getGroups().findKuchi(21) != null, 30));
        assertEquals("[21]", server.data().komi(PrefsHelper.getKomiId(list)).getJSONArray("kuchis").toString());
        // back on the list, with the new sender's message
        controller.resume();
        CardListView cards = list.findViewById(R.id.kuchikomi_list);
        assertTrue(Waits.until(() -> KomiSetup.texts(cards).contains("Galette des rois"), 30));
    }
}
