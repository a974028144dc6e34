/*
 * Exercises subscription by NFC tag. tagRead builds the ACTION_NDEF_DISCOVERED intent that a tag
 * read delivers, and each test passes it to the running list activity through newIntent. The
 * encrypted text carries a UID, a kind label and an id. The tests expect a group subscription when
 * the UID in the text matches the tag's UID, and an error dialog with no subscription when it does
 * not.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;
import unnamed.CbcAesCipher;
import unnamed.PrefsHelper;

/** Job 12: subscribe by NFC tag; the tag's text is checked against the tag's UID. */
@RunWith(RobolectricTestRunner.class)
public class NfcSubscribeTest extends KomiTestBase {

    /**
     * The controller is kept so that newIntent reaches the same activity that setUp created.
     */
    private ActivityController<KuchikomiListActivity> controller;

    @Before
    public void setUp() throws Exception {
        KomiSetup.activate();
        controller = Robolectric.buildActivity(KuchikomiListActivity.class).setup();
    }

    /** The intent a tag read gives: the tag (UID 04A1) and an NDEF text record written with the app's cipher. */
    private static Intent tagRead(String uidInText, String label, String id) {
        // The text is encrypted with the app's own cipher and keys so that the app can decrypt it;
        // the UID, label and id sit between %% separators, with the same marker at both ends.
        String text = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey())
                .encrypt("%%OB-DO-2-0-0%%" + uidInText + "%%" + label + "%%" + id + "%%OB-DO-2-0-0%%");
        // The mock tag's UID bytes 0x04, 0xA1 are what the text "04A1" has to match; the tag has
        // no technologies and no extras.
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1}, new int[0], new Bundle[0], 0L);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(NdefRecord.createTextRecord("en", text))});
    }

    @Test
    public void groupTagSubscribesToTheGroupAndListsItsMessages() throws Exception {
        // The UID matches, and ID_GROUP with id 2 is expected to subscribe to group 2 and show
        // that group's message.
        controller.newIntent(tagRead("04A1", "ID_GROUP", "2"));
        assertTrue(Waits.until(() -> KomiSetup.texts(controller.get().getWindow().getDecorView()).contains("Galette des rois"), 30));
        // The service must record group 2 and nothing else.
        assertTrue(server.data().komi(PrefsHelper.getKomiId(controller.get())).getJSONArray("groups").toString().equals("[2]"));
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("SUBSCRIBE_ON_KUCHI_GROUP_SUCCESS"));
    }

    @Test
    public void textOfAnotherTagOpensTagErrorAndSubscribesNothing() throws Exception {
        // The text claims UID 0000, while the tag's UID is 04A1.
        controller.newIntent(tagRead("0000", "ID", "21"));
        // The condition never holds, so this call only waits out its bound before the checks run.
        Waits.until(() -> false, 3);
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("CONTENT_TAG_ERROR"));
        assertNull(KomiSetup.app().getNetworkManager().getGroups().findKuchi(21));
    }
}
