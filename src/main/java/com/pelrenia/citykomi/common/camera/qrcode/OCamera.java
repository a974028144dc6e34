/*
 * Runs a QR scanner screen on the legacy camera API. The camera is opened on resume once
 * permission is held and released on pause, while the preview surface arrives through the holder
 * callbacks; the preview starts from whichever of the two becomes ready last. Each preview frame
 * is decoded as a grey image, and the first success stops the camera, hands the text back and
 * finishes. A gallery button offers a picked image instead, which the base activity handles.
 */
package com.pelrenia.citykomi.common.camera.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivity;

import java.io.IOException;

import unnamed.CameraInterface;

/**
 * The QR scanner. It decodes the camera's preview frames until one holds a QR code, then returns
 * its text to the caller as "qrcode_value" (RESULT_OK) and closes. Its button picks a picture
 * instead (request 456), which KomiBaseActivity decodes and handles on its return.
 */
public class OCamera extends KomiBaseActivity implements CameraInterface, SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final int REQUEST_PICTURE = 456;
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder surface;
    private TextView hint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which then leaves the launch intent alone.
        currentScreen = Screen.CAMERA_QR;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocamera);

        hint = findViewById(R.id.ocamera_hint);
        ((SurfaceView) findViewById(R.id.ocamera_preview)).getHolder().addCallback(this);
        findViewById(R.id.ocamera_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICTURE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before runtime permissions the manifest grant is enough, so the camera is opened
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denial, or an empty result from an interrupted request, only shows the no-camera hint.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            hint.setText(R.string.ocamera_no_camera);
        }
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        // Guards against opening twice, since both onResume and the permission result can reach
        // here.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("OCamera", "camera not opened", e);
        }
        // Camera.open can also return null when the device has no back-facing camera.
        if (camera == null) {
            hint.setText(R.string.ocamera_no_camera);
            return;
        }
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only the on-screen preview is turned for portrait; the frames passed to onPreviewFrame
        // keep the sensor orientation.
        camera.setDisplayOrientation(portrait ? 90 : 0);
        if (surface != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surface);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("OCamera", "preview not started", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Preview frames are NV21: their first width * height bytes are the luminance.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Releasing first stops further frames, so nothing more is decoded after a hit.
            releaseCamera();
            sendQrResultBack(result.getText());
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: the next one is tried.
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera opened before the surface existed, the preview starts now.
        surface = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps a later openCamera from starting a preview on a destroyed
        // surface.
        surface = null;
    }

    @Override
    public void onSyncStateChanged() {
        // The scanner shows no synced data.
    }
}
