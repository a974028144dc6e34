/*
 * Shows the camera preview on a SurfaceView and tries to read a QR code from each preview frame
 * with ZXing. The camera is opened in onResume and released in onPause, while the surface comes
 * and goes on its own through the SurfaceHolder callbacks; startPreview is called from both sides
 * and acts only once both the camera and the surface exist. The first valid kuchi link is passed
 * to SubscriptionSearchViewModel.subscribeScanned, and its result is shown in a confirm dialog
 * whose goBack leaves the screen.
 */
package scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrenia.citykomi.R;

import java.io.IOException;

import dialogs.ConfirmDialogFragment;
import search.SubscriptionSearchViewModel;

/**
 * The QR scanner of the add-subscriptions screen: decodes the camera's preview frames until one
 * holds a kuchi's link (the one ShareLinkBuilder makes, type 1), then subscribes to that kuchi and
 * tells the result; its dialog returns to the search.
 */
public class QrCodeFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback,
        ConfirmDialogFragment.ConfirmListener {

    private final QRCodeReader reader = new QRCodeReader();
    public Camera camera;
    private SurfaceHolder surface;
    private TextView hint;
    /**
     * Set after the first valid kuchi id so that later frames are ignored; only true is ever
     * assigned here, so one fragment instance subscribes once.
     */
    private boolean scanned;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code, container, false);
        hint = view.findViewById(R.id.qr_code_hint);
        ((SurfaceView) view.findViewById(R.id.qr_code_preview)).getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the camera permission only the hint changes; camera stays null, so onPause and
        // startPreview do nothing.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            hint.setText(R.string.qr_code_no_camera);
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or cannot be reached,
            // and returns null when there is no back-facing camera; both cases end in the same
            // hint.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            hint.setText(R.string.qr_code_no_camera);
            return;
        }
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before the camera is released so no frame reaches
            // onPreviewFrame afterwards; nulling the field lets the next onResume open the camera
            // again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Called from both onResume and surfaceCreated; whichever comes last finds both camera and
     * surface set and starts the preview.
     */
    private void startPreview() {
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
                camera.startPreview();
            } catch (IOException e) {
                hint.setText(R.string.qr_code_no_camera);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so that an onResume that comes later can attach the preview to it.
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder keeps a later startPreview from using a destroyed surface.
        surface = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned) {
            return;
        }
        // The frame's dimensions come from the camera's current preview size, since the byte array
        // carries none.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            // The luminance source reads the first width×height bytes as the grey plane, which is
            // how NV21, the default preview format, begins; the crop covers the whole frame.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            // reset runs on every path, success or not, so the reader carries no state from one
            // frame to the next.
            reader.reset();
        }
        Uri link = Uri.parse(text);
        // Only a hierarchical URI whose type parameter is exactly 1 yields an id: for example
        // ?type=1&id=42 gives 42, while type=2 or an opaque text such as a mailto: link gives
        // null.
        String id = link.isHierarchical() && "1".equals(link.getQueryParameter("type")) ? link.getQueryParameter("id") : null;
        // A code that is not a kuchi link only changes the hint, and scanning goes on with the
        // next frame.
        if (id == null || !id.matches("\\d+")) {
            hint.setText(R.string.qr_code_not_kuchi);
            return;
        }
        // Set before the asynchronous subscription starts, so frames arriving in the meantime stop
        // at the first check.
        scanned = true;
        // The view model is scoped to the activity, so this is the same instance the screen's
        // other fragments use.
        SubscriptionSearchViewModel viewModel = new ViewModelProvider(requireActivity()).get(SubscriptionSearchViewModel.class);
        viewModel.subscribeScanned(Long.parseLong(id), ok -> {
            // The result arrives on the main thread after the request; if the fragment was removed
            // in the meantime no dialog is shown, since getString and the fragment manager need it
            // attached.
            if (isAdded()) {
                ConfirmDialogFragment.newInstance(this, getString(ok ? R.string.add_subscriptions_done : R.string.add_subscriptions_failed))
                        .show(getParentFragmentManager(), "QR code result");
            }
        });
    }

    // Back to the search
    @Override
    public void goBack() {
        requireActivity().onBackPressed();
    }
}
