/*
 * Shows an image, a QR code or a PDF preview full screen, chosen by the EXTRA_MODE extra, and lets
 * the user zoom, drag, swipe it away or save it to the gallery. onCreate starts loading through
 * FullScreenViewModel and observes its LiveData: thumbnail and image fill the image views, the end
 * of loading hides an unused thumbnail and enables saving, and saveVisible toggles the save
 * button. onTouchEvent feeds a scale detector, which zooms between 1x and 3x, and a gesture
 * detector, which drags the image, pans the zoomed image or closes the activity on a long downward
 * swipe. Saving checks the storage permission, then writes a PNG.
 */
package com.pelrenia.citykomi.ui.fullScreen;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import dialog.DeleteDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import viewmodel.FullScreenViewModel;

public class FullScreenActivity extends AppCompatActivity implements DeleteDialogFragment.DeleteDialogListener {
    public FullScreenViewModel viewModel;
    public ImageButton saveButton;
    public ImageView thumbnailView;
    public ImageView imageView;
    public TextView downloadLabel;
    public ProgressBar downloadProgress;
    /**
     * Both detectors are fed from onTouchEvent, and scaleDetector is skipped for QR codes.
     */
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public static final int NO_MODE = 0;

    public final String logTag = this.getClass().getSimpleName();
    /**
     * Current zoom factor, kept within 1 to 3 by ImageScaleListener.
     */
    public float scale = 1f;
    public int mode;
    /**
     * Display size, refreshed in onResume; it bounds the zoomed pivot and sets the swipe-to-close
     * distance.
     */
    public final Point screenSize = new Point();

    public Boolean touchEnabled;
    /**
     * Set when the image is cleared after being shown; the next onResume then closes the activity.
     */
    public Boolean finishRequested;
    /**
     * Cleared before a swipe closes the activity, so the release no longer animates the image
     * back.
     */
    public boolean snapBack = true;
    /**
     * The translation the image is animated back to when a drag is released.
     */
    public float dragStartX;
    public float dragStartY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        viewModel = new ViewModelProvider(this).get(FullScreenViewModel.class);

        // An id of 0 means no stored item, and the QR code is then built from EXTRA_ADN instead.
        final long adnIndex = getIntent().getLongExtra("EXTRA_ID", 0);
        final String extraAdn = getIntent().getStringExtra("EXTRA_ADN");

        this.mode = getIntent().getIntExtra("EXTRA_MODE", NO_MODE);

        // mode 2 shows a QR code
        if (mode == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            final TextView qrCodeHint = findViewById(R.id.tv_qr_code_hint);
            qrCodeHint.setVisibility(View.VISIBLE);

            String name;

            if (adnIndex == 0) {
                viewModel.loadQrCode(4, extraAdn);

                name = getString(R.string.activity_full_screen_qr_code_hint_share);
            } else {
                // load by adnIndex
                viewModel.loadQrCode(1, "" + adnIndex);

                name = getIntent().getStringExtra("EXTRA_KUCHI_NAME");
            }

            // The hint's placeholder gets either the share text or the EXTRA_KUCHI_NAME value.
            qrCodeHint.setText(String.format(getString(R.string.activity_full_screen_qr_code_hint), name));
        } else {
            FullScreenViewModel model = viewModel;
            // loadImage runs on the database executor, off the main thread.
            CitykomiDatabase.databaseExecutor.execute(() -> model.loadImage(adnIndex));
        }

        ImageButton closeButton = findViewById(R.id.activity_full_screen_close_screen);

        thumbnailView = findViewById(R.id.activity_full_screen_thumbnail);
        ImageView pdfView = findViewById(R.id.activity_full_screen_pdf);

        imageView = findViewById(R.id.activity_full_screen_image);

        downloadLabel = findViewById(R.id.activity_full_screen_download_label);
        downloadProgress = findViewById(R.id.activity_full_screen_download_progress);

        touchEnabled = true;
        scaleDetector = new ScaleGestureDetector(this, new ImageScaleListener());
        gestureDetector = new GestureDetector(this, new ImageScrollListener());

        // 1: image, 2: QR code, 3: PDF
        switch(mode) {
            case 1:
                thumbnailView.setImageBitmap(null);
                pdfView.setVisibility(View.GONE);
                downloadLabel.setText(R.string.activity_full_screen_download_full_image);
                break;

            case 3:
                thumbnailView.setImageBitmap(null);
                pdfView.setVisibility(View.VISIBLE);
                downloadLabel.setText(R.string.activity_full_screen_download_full_pdf);
                break;

            // QR codes have no thumbnail or download progress, so those views are hidden and the
            // image view starts blank.
            case 2:
                thumbnailView.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
                downloadLabel.setText("");
                downloadProgress.setVisibility(View.GONE);
                break;

            // Any other mode, including NO_MODE, shows only the download error text.
            default:
                thumbnailView.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);

                imageView.setVisibility(View.GONE);

                downloadLabel.setText(getString(R.string.activity_full_screen_download_error));
                downloadProgress.setVisibility(View.GONE);
                break;
        }

        finishRequested = false;

        // LiveData calls these observers only once the activity is started, after onCreate
        // returns, so saveButton, assigned further down, is set before the loading observer uses
        // it.
        viewModel.thumbnail.observe(this, bitmap -> {
            thumbnailView.setImageBitmap(bitmap);
        });

        viewModel.image.observe(this, bitmap -> {
            if (bitmap != null) {
                // The tag records that a full image has been shown.
                imageView.setTag(1);

                imageView.setImageBitmap(bitmap);
            } else
            if (imageView.getTag() != null) {
                imageView.setTag(null);
                finishRequested = true;
            }
        });

        viewModel.loading.observe(this, loading -> {
            if (!loading) {
                // When loading ends without any full image, the thumbnail is hidden.
                if (imageView.getTag() == null) {
                    thumbnailView.setVisibility(View.INVISIBLE);
                }

                saveButton.setEnabled(true);
            }
        });

        closeButton.setOnClickListener(v -> FullScreenActivity.this.finish());

        saveButton = findViewById(R.id.activity_full_screen_save_button);

        viewModel.saveVisible.observe(this, state -> {
            if (state) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.GONE);
            }
        });

        // The button calls onDeleteConfirmed directly, so a click and a confirmed dialog take the
        // same path to saveWithPermissionCheck.
        saveButton.setOnClickListener(v -> onDeleteConfirmed());
    }

    @Override
    public void onDeleteDismissed() {
    }

    @Override
    public void onDeleteConfirmed() {
        saveWithPermissionCheck();
    }

    /**
     * Request code 100 is matched in onRequestPermissionsResult, which saves once the permission
     * is granted.
     */
    public final void saveWithPermissionCheck() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            saveImage();
        }
    }

    // From Android 10 on the image is stored through MediaStore, before that straight into the public Pictures folder.
    public final void saveImage() {
        // The cast expects the drawable that setImageBitmap put in the image view.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        // The title is the app name plus this timestamp, to the second; the app name also names
        // the subfolder of Pictures.
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());

        String title = getString(R.string.app_name) + "_" + date;

        String folderName = getString(R.string.app_name);

        boolean success = false;

        try {
            OutputStream stream;
            String filePath;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
                // MediaStore creates the entry and returns a stream to it, so no file path or
                // media scan is needed.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                stream = resolver.openOutputStream(uri);
                filePath = null;
            } else {
                String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                        + File.separator + folderName;
                File folder = new File(directory);
                // mkdir creates only the last folder, so the public Pictures folder must already
                // exist.
                if (!folder.exists()) {
                    folder.mkdir();
                }
                File file = new File(directory, title + ".png");
                filePath = file.toString();
                stream = new FileOutputStream(file);
            }

            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } finally {
                stream.close();
            }

            // Only a file written by path needs a media scan to show up in the gallery.
            if (filePath != null) {
                MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
            }

            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (success) {
            saveButton.setVisibility(View.GONE);

            Snackbar.make(imageView, R.string.saved_image_success, BaseTransientBottomBar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(imageView, R.string.saved_image_failure, BaseTransientBottomBar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                Snackbar snackbar = Snackbar.make(imageView, R.string.activity_full_screen_permission_denied, BaseTransientBottomBar.LENGTH_SHORT);

                // The retry action runs the permission check again, which can show the system
                // dialog once more.
                snackbar.setAction(R.string.try_again, view -> saveWithPermissionCheck());

                snackbar.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishRequested) {
            finish();
        } else {
            // The display size is read on every resume, before any gesture of this session uses
            // it.
            getWindowManager().getDefaultDisplay().getSize(screenSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            // NO_MODE ignores gestures; QR codes can be dragged but not zoomed.
            if (mode != NO_MODE) {
                if (mode != 2) {
                    scaleDetector.onTouchEvent(event);
                }

                gestureDetector.onTouchEvent(event);
            }
        }

        // Runs on every release, even with touch disabled, unless a swipe has already closed the
        // screen.
        if (snapBack && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (imageView.getX() != dragStartX || imageView.getY() != dragStartY) {
                // Animates the translation back to dragStartX and dragStartY over 750 ms,
                // overshooting slightly.
                AnimatorSet returnAnimation = new AnimatorSet();
                returnAnimation.playTogether(
                        ObjectAnimator.ofFloat(imageView, "translationX", dragStartX),
                        ObjectAnimator.ofFloat(imageView, "translationY", dragStartY)
                );
                returnAnimation.setInterpolator(new OvershootInterpolator());
                returnAnimation.setDuration(750);
                returnAnimation.start();
            }
        }

        return true;
    }

    public class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors compound: 2.5 times a factor of 1.4 gives 3.5, which the clamp cuts to
            // 3.
            scale *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            scale = Math.max(1F, Math.min(scale, 3.0F));

            imageView.setScaleX(scale);
            imageView.setScaleY(scale);

            return true;
        }
    }

    public class ImageScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
            boolean handled = false;

            if (from != null && to != null) {
                // Dragging happens only at 1x with one finger; when zoomed, or with more fingers,
                // the scroll pans instead.
                if (imageView.getScaleX() == 1 && to.getPointerCount() == 1) {
                    AnimatorSet dragAnimation = new AnimatorSet();
                    // distanceX and distanceY are the previous position minus the new one, so
                    // subtracting them moves the image with the finger. Duration 0 applies the
                    // move at once.
                    dragAnimation.playTogether(
                            ObjectAnimator.ofFloat(imageView, "translationX", imageView.getX() - distanceX),
                            ObjectAnimator.ofFloat(imageView, "translationY", imageView.getY() - distanceY)
                    );
                    dragAnimation.setDuration(0);
                    dragAnimation.start();

                    // finish activity by sliding down
                    final float startX = from.getX();
                    final float startY = from.getY();
                    final float endX = to.getX();
                    final float endY = to.getY();

                    // These three steps give the swipe angle in degrees within [0, 360), counted
                    // counter-clockwise from the right with y pointing up. Adding 180° twice is a
                    // full turn, so straight down comes out as 270°.
                    double angleDeg = Math.atan2(startY - endY, endX - startX) + Math.PI;
                    angleDeg = angleDeg * 180D / Math.PI;
                    angleDeg = (angleDeg + 180D) % 360D;

                    // A swipe from (100, 100) to (120, 900) has an angle of about 271° and swipeY
                    // 800. On a 2000-pixel-high display the threshold is 600, so the activity
                    // finishes.
                    double swipeY = (endY - startY);

                    // Closes only on a mostly downward swipe, within 45° of vertical, that is
                    // longer than 30% of the display height.
                    if ((angleDeg > 225 && angleDeg < 315) && swipeY > screenSize.y * 0.3) {
                        snapBack = false;
                        finish();
                        return true;
                    }

                    handled = false;
                } else {
                    // When zoomed, the pivot moves against the finger, and with a scale above 1
                    // this shifts the enlarged image along with the finger. The pivot stays within
                    // the display size.
                    imageView.setPivotX(Math.min(Math.max(0F, imageView.getPivotX() + distanceX), screenSize.x));
                    imageView.setPivotY(Math.min(Math.max(0F, imageView.getPivotY() + distanceY), screenSize.y));

                    handled = true;
                }
            }

            return handled;
        }
    }
}
