package com.pelrenia.citykomi.appcontroller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import java.util.List;

import unnamed.DaoFactory;
import unnamed.ImageUtils;
import unnamed.ImageUtils.ImageKind;
import unnamed.PrefsHelper;
import unnamed.KuchiDao;
import unnamed.KuchiGroupDao;
import unnamed.KuchikomiDao;
import unnamed.Kuchi;
import unnamed.KuchiGroup;
import unnamed.Kuchikomi;

/**
 * @brief This class represents the Splash Screen activity. It will be the first appearing screen
 *        when user start CityKomi application.
 * 
 */
public class SplashScreenActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clean the pictures just one time
        if (!PrefsHelper.isPicturesCleaned(getApplicationContext())) {
            // Cleanup runs off the UI thread. The main screen opens from onPostExecute once it
            // completes.
            new PictureCleanupTask().execute();
        }
        else {
            openMainScreen();
        }
    }
    /**
     * Used to open next screen
     */
    private void openMainScreen() {

        // Init java's network logic
        ((ApplicationController) getApplication()).initNetwork();

        final Intent intent = new Intent(SplashScreenActivity.this, KuchikomiListActivity.class);
        // CLEAR_TASK only works together with NEW_TASK. Together they drop the splash screen from
        // the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    private void cleanPictures() {
        Log.i("ApplicationController","clean pictures process started");
        
        // list() returns bare file names, which are compared directly to the stored paths.
        String[] picturesPathsNotReviewed = getFilesDir().list();
        final KuchikomiDao kuchikomiDao = (KuchikomiDao) DaoFactory.createDao(
                SplashScreenActivity.this, DaoFactory.DaoType.Kuchikomi);
        final KuchiDao kuchiDao = (KuchiDao) DaoFactory.createDao(SplashScreenActivity.this,
                DaoFactory.DaoType.Kuchi);
        final KuchiGroupDao kuchiGroupDao = (KuchiGroupDao) DaoFactory.createDao(
                SplashScreenActivity.this, DaoFactory.DaoType.KuchiGroup);

        // Prefetch the table
        final List<Kuchikomi> kuchikomis = kuchikomiDao.findAll();
        final List<Kuchi> kuchis = kuchiDao.findAll();
        final List<KuchiGroup> kuchiGroups = kuchiGroupDao.findAll();

        for (int i = 0; i < picturesPathsNotReviewed.length; i++) {

            // Declare variables to store values about the pictures path
            boolean pathFound = false;
            ImageKind imageKind = null;
            long id = 0;

            // Depending of a particular case we need to save the Kuchi... object to update the path
            // with its new value
            Kuchikomi kuchikomi = null;
            Kuchi kuchi = null;
            KuchiGroup kuchiGroup = null;

            // Look for this path is in the kuchikomis
            for (int j = 0; j < kuchikomis.size() && !pathFound; j++) {
                kuchikomi = kuchikomis.get(j);
                if (kuchikomi.getPhotoPath() != null
                        && kuchikomi.getPhotoPath().equals(picturesPathsNotReviewed[i])) {
                    pathFound = true;
                    imageKind = ImageKind.MESSAGE_PHOTO;
                    id = kuchikomi.getId();
                }
            }

            // Look for this path is in the kuchis paths
            if (!pathFound) {
                for (int j = 0; j < kuchis.size() && !pathFound; j++) {
                    kuchi = kuchis.get(j);
                    if (kuchi.getLogoPath() != null
                            && kuchi.getLogoPath().equals(picturesPathsNotReviewed[i])) {
                        pathFound = true;
                        // The logo path pairs with TRANSMITTER_PHOTO and the photo path with
                        // TRANSMITTER_LOGO. The switch below uses the same pairing, so both places
                        // must change together.
                        imageKind = ImageKind.TRANSMITTER_PHOTO;
                        id = kuchi.getId();
                    }
                    else if (kuchi.getPhotoPath() != null
                            && kuchi.getPhotoPath().equals(picturesPathsNotReviewed[i])) {
                        pathFound = true;
                        imageKind = ImageKind.TRANSMITTER_LOGO;
                        id = kuchi.getId();
                    }
                }
            }

            // Look for this path in the kuchi groups paths
            if (!pathFound) {
                for (int j = 0; j < kuchiGroups.size() && !pathFound; j++) {
                    kuchiGroup = kuchiGroups.get(j);
                    if (kuchiGroup.getLogoPath() != null
                            && kuchiGroup.getLogoPath().equals(picturesPathsNotReviewed[i])) {
                        pathFound = true;
                        imageKind = ImageKind.TRANSMITTER_GROUP_LOGO;
                        id = kuchiGroup.getId();
                    }
                }
            }

            // Now do what we need with the file path name if we found a path for this file
            if (pathFound) {
                // A matched file is renamed only if it decodes as a bitmap. Otherwise it is kept
                // under its current name.
                final Bitmap bitmap = ImageUtils.loadBitmapFromInternal(
                        SplashScreenActivity.this, picturesPathsNotReviewed[i]);
                if (bitmap != null) {

                    // The expected name depends only on kind and row id. A file already under that
                    // name is left untouched.
                    final String photoPath = ImageUtils.buildImageFileName(imageKind, id);

                    if (!photoPath.equals(picturesPathsNotReviewed[i])) {
                        // Save the one with the good photo path
                        ImageUtils.saveBitmapToInternal(SplashScreenActivity.this, bitmap,
                                photoPath);

                        // Remove the lost one
                        ImageUtils.deleteFileQuietly(SplashScreenActivity.this,
                                picturesPathsNotReviewed[i]);

                        // Save the objet with the good photo path
                        switch (imageKind) {
                            case MESSAGE_PHOTO:
                                kuchikomi.setPhotoPath(photoPath);
                                kuchikomiDao.update(kuchikomi);
                                break;

                            case TRANSMITTER_PHOTO:
                                kuchi.setLogoPath(photoPath);
                                kuchiDao.update(kuchi);
                                break;

                            case TRANSMITTER_LOGO:
                                kuchi.setPhotoPath(photoPath);
                                kuchiDao.update(kuchi);
                                break;

                            case TRANSMITTER_GROUP_LOGO:
                                kuchiGroup.setLogoPath(photoPath);
                                kuchiGroupDao.update(kuchiGroup);
                                break;
                        }

                        Log.i("ApplicationController", "picture named '" + picturesPathsNotReviewed[i] + "' was successfully renamed to '" + photoPath + "'");
                    }
                }
                else {
                    Log.e("ApplicationController", "rename file failed, unable to load picture named: "+ picturesPathsNotReviewed[i]);
                }
            }
            else {
                // We don't found a good path for this file, so we remove it
                ImageUtils.deleteFileQuietly(SplashScreenActivity.this, picturesPathsNotReviewed[i]);
                Log.i("ApplicationController", "picture named '" + picturesPathsNotReviewed[i] + "' was deleted");

            }
        }
        PrefsHelper.setPicturesCleaned(SplashScreenActivity.this, true);
        
        Log.i("ApplicationController","clean pictures process finished");
    }

    /**
     * Non-static inner task: it holds the activity until it finishes.
     */
    class PictureCleanupTask extends AsyncTask<String, String, String> {

        private PictureCleanupTask() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Database and file work run on the background thread.
            cleanPictures();
            return null;
        }

        /**
         * After completing background task open the main screen
         * **/
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so starting the next activity is allowed here.
            openMainScreen();
        }

        /**
         * Before starting background thread show the working screen
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the layout can be changed here.
            setContentView(R.layout.working_datas);
        }
    }
}
