/*
 * Exercises subscription by QR code through the OCamera scanner, which the list opens for a
 * result. scan feeds a generated code picture to the scanner as a camera preview frame and hands
 * the scanner's result back to the list, doing the system's part. The gallery test instead answers
 * the scanner's picture pick with URIs, using GalleryShadow so the picked picture keeps its
 * pixels. Native graphics mode gives the generated bitmaps real pixels that can be read back.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrenia.citykomi.common.camera.qrcode.OCamera;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ImageUtils;

/** Job 11: subscribe to a kuchi by scanning its QR code, or by picking a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrSubscribeTest extends KomiTestBase {

    @Before
    public void setUp() throws Exception {
        KomiSetup.activate();
    }

    /**
     * The scanner opened from the list's menu sees a camera frame of the picture (its luminance,
     * as a preview frame holds it), and its result goes back to the list.
     */
    private void scan(KuchikomiListActivity list, Bitmap picture) throws Exception {
        shadowOf(list).clickMenuItem(R.id.komi_menu_to_subscribe);
        // open holds the scanner's intent and request code; receiveResult needs both later to
        // route the answer.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        OCamera scanner = (OCamera) Waits.start(open.intent);
        int w = picture.getWidth(), h = picture.getHeight();
        // The frame uses the NV21 layout: w*h luminance bytes followed by w*h/2 chroma bytes, so a
        // 480×480 picture gives 230400 plus 115200 bytes.
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] frame = new byte[w * h * 3 / 2];
        // The byte cast keeps each ARGB pixel's low 8 bits, which is its blue channel; for a black
        // and white code this equals the luminance (0 or 255). The chroma bytes stay zero.
        for (int i = 0; i < w * h; i++) frame[i] = (byte) pixels[i];
        Camera camera = Camera.open();
        // The preview size is set to the picture's size so the scanner reads the frame with
        // matching dimensions.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame, camera);
        // A decoded code must finish the scanner right away, within onPreviewFrame.
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass results between activities, so the scanner's result code and
        // intent are delivered to the list by hand.
        shadowOf(list).receiveResult(open.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedKuchiIsSubscribedAndItsMessagesListed() throws Exception {
        ActivityController<KuchikomiListActivity> controller = Robolectric.buildActivity(KuchikomiListActivity.class).setup();
        KuchikomiListActivity list = controller.get();
        // The code holds "21", so sender 21 is expected to appear locally and to be the only kuchi
        // on the service.
        scan(list, ImageUtils.generateQrCode(list, "21"));
        assertTrue(Waits.until(() -> KomiSetup.app().getNetworkManager().getGroups().findKuchi(21) != null, 30));
        assertTrue(server.data().komi(unnamed.PrefsHelper.getKomiId(list)).getJSONArray("kuchis").toString().equals("[21]"));
        // The pause and resume make the list show its data again; the sender's message is looked
        // for only after that.
        controller.pause().resume();
        assertTrue(Waits.until(() -> KomiSetup.texts(list.getWindow().getDecorView()).contains("Galette des rois"), 30));
    }

    /** The gallery as a device has it: the picked picture's pixels (Robolectric's MediaStore gives a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryShadow {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reads whatever bytes the content resolver gives for the URI and decodes them, so a
            // registered PNG stream becomes the picked picture.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    @Test
    @Config(shadows = GalleryShadow.class)
    public void kuchiCodePickedFromTheGalleryIsSubscribed() throws Exception {
        KuchikomiListActivity list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.komi_menu_to_subscribe);
        OCamera scanner = (OCamera) Waits.start(shadowOf(list).getNextStartedActivityForResult().intent);
        // The gallery button opens a picture picker for a result, and both answers below go to
        // that same request.
        scanner.findViewById(R.id.ocamera_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // a picture that can't be read (since removed) gives no code, and the scanner stays
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/removed.png"))));
        assertFalse(scanner.isFinishing());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Code "12" is written as a PNG; the quality argument makes no difference to lossless PNG.
        ImageUtils.generateQrCode(list, "12").compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registering the stream makes openInputStream on this content URI return the PNG bytes.
        shadowOf(scanner.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(Waits.until(() -> KomiSetup.app().getNetworkManager().getGroups().findKuchi(12) != null, 30));
    }

    @Test
    public void pictureWithoutAppCodeOpensQrErrorDialog() throws Exception {
        KuchikomiListActivity list = Robolectric.buildActivity(KuchikomiListActivity.class).setup().get();
        // A well-formed QR code whose content is a download URL rather than an app code, at a size
        // of 480.
        scan(list, new unnamed.QrCodeWriter("http://www.app.example/download/x", null, "TEXT_TYPE", "QR_CODE", 480).generate());
        // The condition never holds, so this is only a one-step pause before the dialog lookup.
        Waits.until(() -> false, 1);
        Fragment dialog = list.getFragmentManager().findFragmentByTag("CONTENT_QR_ERROR");
        assertNotNull(dialog);
    }
}
