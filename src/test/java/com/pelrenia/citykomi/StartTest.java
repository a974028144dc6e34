package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.appcontroller.SplashScreenActivity;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PrefsHelper;

/** Job 1: start-up through the app's own Application, splash clean-up, then the message list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherCleansPicturesThenOpensFirstUseScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = Waits.nextStarted(10);
        assertNotNull(next);
        assertEquals(KuchikomiListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefsHelper.isPicturesCleaned(RuntimeEnvironment.getApplication()));

        KuchikomiListActivity list = (KuchikomiListActivity) Waits.start(next);
        TextView title = list.findViewById(R.id.komi_first_use_title);
        Button create = list.findViewById(R.id.komi_first_use_btn_new);
        assertEquals(list.getString(R.string.komi_first_use_title), title.getText().toString());
        assertNotNull(create);
    }
}
