// Jobs 4-10 of the 2.1.0 subscriber side: the message list, its sync, dismiss/undo, thanks, share, full-screen photo and QR.
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenia.citykomi.module.komi.controller.FullScreenActivity;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import it.gmariotti.cardslib.library.view.CardListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.KuchikomiListFragment;
import unnamed.Kuchikomi;

@RunWith(RobolectricTestRunner.class)
public class KomiListTest extends KomiTestBase {

    private KuchikomiListActivity list;

    private CardListView openList(int cards) {
        list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        CardListView view = list.findViewById(R.id.kuchikomi_list);
        assertTrue(Waits.until(() -> view.getAdapter() != null && view.getAdapter().getCount() == cards
                && view.getChildCount() == cards, 10));
        return view;
    }

    private View card(CardListView view, int position) {
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    @Test
    public void listShowsMessagesAndPullToRefreshBringsAddedOne() throws Exception {
        activateAndSubscribe("11");
        CardListView view = openList(1);
        View card = card(view, 0);
        assertEquals("Conseil municipal", ((TextView) card.findViewById(R.id.kuchikomi_list_item_title)).getText().toString());
        assertEquals("0", ((TextView) card.findViewById(R.id.kuchikomi_list_item_nb_thanks)).getText().toString());
        assertFalse(((TextView) card.findViewById(R.id.kuchikomi_list_item_validity)).getText().toString().isEmpty());
        ImageView photo = card.findViewById(R.id.kuchikomi_list_item_photo);
        ImageView logo = card.findViewById(R.id.kuchikomi_list_kuchi_item_logo);
        assertTrue(Waits.until(() -> photo.getVisibility() == View.VISIBLE && logo.getVisibility() == View.VISIBLE, 10));
        assertEquals(1f, photo.getAlpha(), 0f);

        long now = System.currentTimeMillis() / 1000;
        server.data().addKuchikomi(11, "Brocante", "Passée", now - 7200, now - 3600, null);
        KuchikomiListFragment fragment = (KuchikomiListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.komi_kuchikomi_list_frame);
        fragment.onRefresh();
        assertTrue(Waits.until(() -> view.getAdapter().getCount() == 2 && view.getChildCount() == 2, 10));
        View expired = card(view, 0);
        assertEquals("Brocante", ((TextView) expired.findViewById(R.id.kuchikomi_list_item_title)).getText().toString());
        assertEquals(0.5f, expired.findViewById(R.id.kuchikomi_list_item_title).getAlpha(), 0f);
    }
}
