package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivity;
import com.pelrenia.citykomi.module.kuchi.password.controller.KuchiPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servicestub.ServiceServer;
import unnamed.PrefsHelper;

/** Jobs 20 and 21: admin login by card and password, and reset of the stored card. */
@RunWith(RobolectricTestRunner.class)
public class KuchiLoginTest {

    private ServiceServer server;

    @Before
    public void setUp() throws Exception {
        server = KuchiAdmin.server();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        KuchiAdmin.resetSingletons();
    }

    @Test
    public void adminCardAndPasswordOpenTheSpaceAndARememberedPasswordSkipsThePrompt() throws Exception {
        KuchikomiListActivity list = KuchiAdmin.registeredList();
        KuchiAdmin.scan(list, "11");
        Intent next = Waits.nextStarted(5);
        assertEquals(KuchiPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity password = Waits.start(next);

        KuchiAdmin.connect(password, "wrong", false);
        assertTrue(Waits.until(() -> password.getString(R.string.kuchi_password_error).equals(ShadowToast.getTextOfLatestToast()), 20));

        KuchiAdmin.connect(password, "accueil11", true);
        next = Waits.nextStarted(20);
        assertEquals(KuchiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", PrefsHelper.getKuchiId(RuntimeEnvironment.getApplication()));

        KuchiAdmin.scan(list, "11");
        next = Waits.nextStarted(5);
        assertEquals(KuchiActivity.class.getName(), next.getComponent().getClassName());
    }
}
