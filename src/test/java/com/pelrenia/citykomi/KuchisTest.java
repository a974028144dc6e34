/*
 * Exercises the screens for the user's own senders. setUp activates the app and subscribes to
 * sender 11, so every id 11 asserted below comes from there. Each UI test reaches a
 * KuchiDetailsActivity through openFromMyKuchis, which goes from the message list's menu to the
 * list of the user's kuchis and clicks either the details link or the messages link. The tests
 * then check the details screen's actions, the mute switch's effect on the network manager's
 * groups and message list, and unsubscribing, which must change both the app and the stub service.
 * One test drives ScrollAnimator directly with no activity.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrenia.citykomi.module.komi.controller.FullScreenActivity;
import com.pelrenia.citykomi.module.komi.controller.KuchiDetailsActivity;
import com.pelrenia.citykomi.module.komi.controller.KuchiListActivity;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefsHelper;
import unnamed.ScrollAnimator;

/** Jobs 14-17: my kuchis, a sender's details, its messages, and unsubscribing from it. */
@RunWith(RobolectricTestRunner.class)
public class KuchisTest extends KomiTestBase {

    @Before
    public void setUp() throws Exception {
        KomiSetup.activate();
        KomiSetup.subscribe(11);
    }

    /** My kuchis from the list's menu, then one of its links (R.id.kuchi_child_details or _kuchikomis). */
    private KuchiDetailsActivity openFromMyKuchis(int link) throws Exception {
        // setup() takes the activity through create, start and resume, so its options menu exists
        // and can be clicked.
        KuchikomiListActivity list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.komi_menu_my_kuchi);
        // Waits.start turns the intent the list just started into a running activity; the cast
        // fails the test if the menu item opened anything other than KuchiListActivity.
        KuchiListActivity mine = (KuchiListActivity) Waits.start(shadowOf(list).getNextStartedActivity());
        // The sender list fills in asynchronously, so the test polls for the sender's name; once
        // that appears, the group name is expected to be present as well.
        assertTrue(Waits.until(() -> KomiSetup.texts(mine.findViewById(R.id.exp_kuchis)).contains("Mairie - Accueil"), 30));
        assertTrue(KomiSetup.texts(mine.findViewById(R.id.exp_kuchis)).contains("Mairie de Valbourg"));
        // The link id picks the screen, but both links are expected to open KuchiDetailsActivity,
        // as the cast below requires.
        mine.findViewById(link).performClick();
        // The started intent is taken through Waits.nextStarted rather than from the shadow of
        // mine.
        return (KuchiDetailsActivity) Waits.start(Waits.nextStarted(5));
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call consumes
     * one started activity and gives null when none is left.
     */
    private Intent next(KuchiDetailsActivity details) {
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void detailsOfferCallMailMapWebQrAndMute() throws Exception {
        KuchiDetailsActivity details = openFromMyKuchis(R.id.kuchi_child_details);
        assertTrue(KomiSetup.texts(details.findViewById(R.id.komi_kuchi_details_frame)).contains("accueil@mairie.example"));

        // The emulated device has no telephony feature, so the call button is expected to show the
        // NO_FEATURE_TELEPHONY dialog instead of dialling; KomiSetup.idle runs first so the dialog
        // fragment is in place before the lookup.
        details.findViewById(R.id.komi_kuchi_details_call).performClick();
        KomiSetup.idle();
        assertNotNull(details.getFragmentManager().findFragmentByTag("NO_FEATURE_TELEPHONY"));
        // Mail is checked through a toast that contains the sender's address, not through a
        // started intent.
        details.findViewById(R.id.komi_kuchi_details_mail).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("accueil@mairie.example"));
        details.findViewById(R.id.komi_kuchi_details_map).performClick();
        // The map button must start a geo: URI that names the sender's town.
        Intent map = next(details);
        assertEquals("geo", map.getData().getScheme());
        assertTrue(map.getData().toString().contains("Valbourg"));
        details.findViewById(R.id.komi_kuchi_details_website).performClick();
        assertEquals("http://mairie.example", next(details).getData().toString());
        details.findViewById(R.id.komi_kuchi_details_qrcode).performClick();
        // The QR button opens FullScreenActivity for this sender; the extra's default of 0 makes a
        // missing kuchi_id fail the check against 11.
        Intent qr = next(details);
        assertEquals(FullScreenActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(11L, qr.getLongExtra("kuchi_id", 0));

        // Muting is confirmed with KomiSetup.yes, which hides sender 11 and takes its only message
        // out of getKuchikomis, so the count goes from 1 to 0.
        assertEquals(1, KomiSetup.app().getNetworkManager().getKuchikomis().size());
        details.findViewById(R.id.komi_kuchi_details_switch_mute).performClick();
        KomiSetup.yes();
        assertFalse(KomiSetup.app().getNetworkManager().getGroups().findKuchi(11).isVisible());
        assertEquals(0, KomiSetup.app().getNetworkManager().getKuchikomis().size());
    }

    /** The mute switch's thumb animation, started again while it runs, keeps one frame a step. */
    @Test
    public void switchAnimationStartedAgainRunsOneFrameLoop() {
        // A one-element array lets the anonymous listener increment a counter that the test then
        // reads.
        int[] frames = {0};
        ScrollAnimator animator = ScrollAnimator.create().setOnAnimateListener(new ScrollAnimator.OnAnimateListener() {
            public void onAnimateStart() {
            }

            public void onAnimate(int speed) {
                frames[0]++;
            }

            // Because shouldContinue always returns true, the animation only stops when the 16 ms
            // of looper time runs out.
            public boolean shouldContinue() {
                return true;
            }

            public void onAnimateEnd() {
            }
        });
        // Two starts back to back, then 16 ms of main-looper time, must give exactly 3 onAnimate
        // calls; a restart that added a second frame loop would raise that count.
        animator.start(0, 100);
        animator.start(100, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        assertEquals(3, frames[0]);
    }

    @Test
    public void kuchikomisOfOneSenderAreListed() throws Exception {
        KuchiDetailsActivity messages = openFromMyKuchis(R.id.kuchi_child_kuchikomis);
        // The messages link fills the same details frame with the sender's messages, which arrive
        // asynchronously.
        assertTrue(Waits.until(() -> KomiSetup.texts(messages.findViewById(R.id.komi_kuchi_details_frame)).contains("Conseil municipal"), 30));
    }

    @Test
    public void unsubscribingTheLastKuchiOfAGroupDropsTheGroup() throws Exception {
        KuchiDetailsActivity details = openFromMyKuchis(R.id.kuchi_child_details);
        // Unsubscribing is confirmed with KomiSetup.yes, and the screen must then go back to the
        // message list.
        shadowOf(details).clickMenuItem(R.id.komi_menu_unsubscribe_kuchi);
        KomiSetup.yes();
        assertEquals(KuchikomiListActivity.class.getName(), next(details).getComponent().getClassName());
        // Sender 11 was the only kuchi in its group, so removing it must also leave zero groups.
        assertNull(KomiSetup.app().getNetworkManager().getGroups().findKuchi(11));
        assertEquals(0, KomiSetup.app().getNetworkManager().getGroups().groupCount());
        // This checks the service's side: the komi's kuchis array must end up empty.
        assertTrue(Waits.until(() -> {
            try {
                return server.data().komi(PrefsHelper.getKomiId(details)).getJSONArray("kuchis").length() == 0;
            } catch (Exception e) {
                // The lambda cannot throw the checked exceptions of JSON access, so they are
                // rethrown unchecked and fail the test instead of counting as a false poll.
                throw new IllegalStateException(e);
            }
        }, 30));
    }
}
