package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;
import unnamed.AuthResponse;
import unnamed.CbcAesCipher;
import unnamed.KomiManager;
import unnamed.PrefsHelper;

/** The rules the subscribe jobs rest on: what a scanned code grants, the service's refusals, and group removal. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeRulesTest extends KomiTestBase {

    private String komiId;
    private KomiManager komi;

    @Before
    public void setUp() throws Exception {
        komiId = KomiSetup.activate();
        komi = KomiSetup.app().getNetworkManager();
    }

    private static String code(String version, String label, String id, String trailing) {
        return "http://www.app.example/download/" + new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey())
                .encrypt("%%" + version + "%%%%" + label + "%%" + id + "%%" + trailing + "%%");
    }

    @Test
    public void scannedCodeGrantsItsRoleOnlyInTheSupportedVersion() {
        AuthResponse admin = new AuthResponse(code("OB-DO-2-0-0", "ID_ADMIN", "11", "OB-DO-2-0-0"), false, null);
        assertTrue(admin.isValid());
        assertEquals(AuthResponse.AuthRole.ADMIN, admin.getRole());
        assertEquals("11", admin.getId());
        AuthResponse group = new AuthResponse(code("OB-DO-2-0-0", "ID_GROUP", "2", "OB-DO-2-0-0"), false, null);
        assertEquals(AuthResponse.AuthRole.KUCHI_GROUP_ID, group.getRole());
        assertTrue(group.isValid());
        AuthResponse other = new AuthResponse(code("OB-DO-2-0-0", "ID_PHONE", "2", "OB-DO-2-0-0"), false, null);
        assertEquals(AuthResponse.AuthRole.UNKNOWN, other.getRole());
        assertFalse(other.isValid());
        assertFalse(new AuthResponse(code("OB-DO-1-0-0", "ID", "21", "OB-DO-1-0-0"), false, null).isValid());
        assertFalse(new AuthResponse(code("OB-DO-2-0-0", "ID", "21", "OB-DO-1-0-0"), false, null).isValid());
    }

    private static DialogFragment dialog(KuchikomiListActivity list, String tag) {
        Waits.until(() -> list.getFragmentManager().findFragmentByTag(tag) != null, 30);
        return (DialogFragment) list.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void refusedSubscriptionsOpenTheirDialogs() throws Exception {
        KomiSetup.subscribe(11);
        KuchikomiListActivity list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        komi.subscribeKuchiFromQr(komiId, "11");
        dialog(list, "KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI").dismiss();
        komi.subscribeKuchiFromQr(komiId, "999");
        dialog(list, "KUCHI_UNKNOWN").dismiss();
        komi.subscribeKuchiGroupFromQr(komiId, "1");
        dialog(list, "SUBSCRIBE_ON_KUCHI_GROUP_SUCCESS").dismiss();
        komi.subscribeKuchiGroupFromQr(komiId, "1");
        assertNotNull(dialog(list, "KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI_GROUP"));
        assertEquals("[1]", server.data().komi(komiId).getJSONArray("groups").toString());
    }

    @Test
    public void unsubscribingTheLastKuchiOfASubscribedGroupUnsubscribesTheGroup() throws Exception {
        komi.subscribeKuchiGroupFromQr(komiId, "2");
        assertTrue(Waits.until(() -> komi.getGroups().findKuchi(22) != null && komi.getGroups().findKuchi(21) != null, 30));
        komi.unsubscribeKuchi(komiId, "21");
        assertNotNull(komi.getGroups().findGroup(2));
        komi.unsubscribeKuchi(komiId, "22");
        assertNull(komi.getGroups().findGroup(2));
        assertTrue(Waits.until(() -> {
            try {
                return server.data().komi(komiId).getJSONArray("groups").length() == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 30));
        assertEquals(0, server.data().komi(komiId).getJSONArray("kuchis").length());
    }
}
