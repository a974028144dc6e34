// Jobs 2 and 3 of the 2.1.0 subscriber side: first-use registration, offline dialog, registration-id refresh.
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.KuchikomiListFragment;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends KomiTestBase {

    @Test
    public void firstUseRegistersTheDeviceThenShowsTheList() throws Exception {
        KuchikomiListActivity activity = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        assertTrue(Waits.until(() -> !"reg_id_none".equals(PrefsHelper.getRegId(activity)), 8));
        activity.findViewById(R.id.komi_first_use_btn_new).performClick();
        assertTrue(Waits.until(() -> PrefsHelper.isAppActivated(activity), 8));
        String komiId = PrefsHelper.getKomiId(activity);
        assertEquals(PrefsHelper.getRegId(activity), server.data().komi(komiId).getString("regid"));
        assertTrue(Waits.until(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.komi_kuchikomi_list_frame) instanceof KuchikomiListFragment, 8));
    }
}
