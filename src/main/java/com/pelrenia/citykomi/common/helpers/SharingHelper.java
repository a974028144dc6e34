/*
 * Builds a text or image share for a post, opens the system chooser and then reports which app the
 * user picked. shareKuchi marks the application as sharing and stops if no activity handles
 * ACTION_SEND. It composes the text from a mention line with the tag name, the post content chosen
 * by type, and a download or subscribe line. For image posts it attaches the file through a
 * FileProvider. On API 22 and up it passes the chooser a PendingIntent aimed at SharingReceiver,
 * which maps the chosen component to a numeric code and logs it through LogUploader as a
 * ShareEvent.
 */
package com.pelrenia.citykomi.common.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.app.CitykomiApplication;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import java.io.File;
import java.util.List;

import com.pelrenia.citykomi.common.database.entities.KuchiGroup;

import model.Profile;

import logging.LogUploader;

import utils.PreferencesManager;
import utils.ShareEvent;

import links.ShareLinkBuilder;

public class SharingHelper {
    /**
     * profile, profile.kuchi and profile.post are dereferenced without checks, so they must be
     * non-null. The tag lookup runs synchronously on the calling thread.
     */
    public static void shareKuchi(Activity activity, Profile profile) {
        if(activity == null)
            return;

        // Notify that the app will be sharing out-of-app.
        ((CitykomiApplication)activity.getApplication()).isSharing = true;

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Check if at least one app works with the intent. If not, abort process.
        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, 0);
        if(infos.isEmpty())
            return;

        // Look up the tag name.
        KuchiGroup tag = CitykomiDatabase.getInstance(activity.getApplicationContext())
                .getShareDao().getById(profile.kuchi.tagId);
        // Stays empty when no tag matches, so the mention string is formatted with an empty
        // tag name.
        String tagName = "";
        if(tag != null)
            tagName = tag.name;
        // Build the mentions string.
        String mentions = String.format(activity.getString(R.string.sharing_helper_share_message), activity.getString(R.string.app_name_mobile), profile.kuchi.name, tagName) + "\n \n";

        // Build the download message.
        String downloadUrl = null;
        // Only premium kuchis get a built link. For all others downloadUrl stays null, so the
        // generic download message is followed by the premium_download_url string itself.
        if(profile.kuchi.isPremium) {
            ShareLinkBuilder linkBuilder = new ShareLinkBuilder(1, "" + profile.kuchi.id, activity.getString(R.string.premium_download_url));
            downloadUrl = linkBuilder.build();
        }
        String downloadMessage;
        if(downloadUrl == null) {
            downloadMessage = String.format(activity.getString(R.string.sharing_helper_download_message), activity.getString(R.string.app_name_mobile));
            downloadMessage += "\n" + activity.getString(R.string.premium_download_url);
        } else {
            downloadMessage = String.format(activity.getString(R.string.sharing_helper_subscribe_msg), activity.getString(R.string.app_name_mobile), profile.kuchi.name);
            downloadMessage += "\n" + downloadUrl;
        }

        // Build the full-message.
        String completeMessage = "";
        // Type 1 puts title, body and details on separate lines. Type 2 appends the footer
        // directly after details. Type 3 leaves out details. Any other type leaves the content
        // empty, so the message holds only the mentions and the download part.
        switch (profile.post.getKuchikomi().type) {
            case 1:
                completeMessage = profile.post.getKuchikomi().getTitle() + "\n" + profile.post.getKuchikomi().getBody() + "\n" + profile.post.getKuchikomi().getDetails();
                break;
            case 2:
                // Image
                completeMessage = profile.post.getKuchikomi().getTitle() + "\n" + profile.post.getKuchikomi().getBody() + "\n" + profile.post.getKuchikomi().getDetails() + profile.post.getKuchikomi().getFooter();
                break;
            case 3:
                completeMessage = profile.post.getKuchikomi().getTitle() + "\n" + profile.post.getKuchikomi().getBody() + profile.post.getKuchikomi().getFooter();
                break;
            default:
                break;
        }
        // Example: for type 3 the text is the mentions, a blank line, the title, a newline, the
        // body plus footer, a blank line, then the download message.
        String message = mentions + completeMessage + "\n \n" + downloadMessage;
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, profile.post.getKuchikomi().getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, message);

        if(profile.post.getKuchikomi().getType() == 2) {
            Context appContext = activity.getApplicationContext();
            // getFileStreamPath resolves the stored image name inside the app's private files
            // directory. The authority must match a declared FileProvider, or getUriForFile
            // throws.
            File toSend = appContext.getFileStreamPath(profile.post.getKuchikomi().getImageFileName());
            // Create URI of the file to share.
            Uri shareableUri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.pelrenia.citykomi.fileprovider", toSend);
            intent.putExtra(Intent.EXTRA_STREAM, shareableUri);
            // Grant temporary permission to access that given content.
            intent.setType(MIME_TYPE_IMAGES);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        // Launch external app.
        Intent launchIntent;
        // createChooser with an IntentSender exists from API 22, so older devices get no report of
        // the chosen app. The chooser adds the chosen app to the intent, so the PendingIntent must
        // be mutable; FLAG_MUTABLE exists from API 31. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent for every share.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // An explicit intent, so the chooser's callback broadcast goes straight to
            // SharingReceiver.
            Intent receiverIntent = new Intent(activity.getApplicationContext(), SharingReceiver.class);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            else
                pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Wants to know what is selected.
            launchIntent = Intent.createChooser(intent, activity.getString(R.string.sharing_helper_select_app), pendingIntent.getIntentSender());
        } else {
            launchIntent = Intent.createChooser(intent, activity.getString(R.string.sharing_helper_select_app));
        }

        activity.startActivity(launchIntent);
    }

    /**
     * Receives the chooser's callback broadcast, which carries the selected app in
     * EXTRA_CHOSEN_COMPONENT.
     */
    public static class SharingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Report the application picked in the chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // A null extras bundle or any other error thrown here is caught and printed, so
                // the receiver does not crash.
                try {
                    if(intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT) != null) {
                        // String.valueOf of the ComponentName gives text that contains the package
                        // name, so the contains checks below match by package.
                        String component =  String.valueOf(intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT));
                        PreferencesManager.instance.getUserId();
                        int shareApp;
                        // The checks run in order and the first match wins. The listed package
                        // prefixes map to 2 through 10, and any other component gets 1; for
                        // example, a component containing the second listed prefix yields 3.
                        if(component.contains("com.google.android.apps.messaging"))
                            shareApp = 2;
                        else if(component.contains("com.google.android.gm"))
                            shareApp = 3;
                        else if(component.contains("com.whatsapp"))
                            shareApp = 4;
                        else if(component.contains("com.Slack"))
                            shareApp = 5;
                        else if(component.contains("com.linkedin"))
                            shareApp = 6;
                        else if(component.contains("com.twitter"))
                            shareApp = 7;
                        else if(component.contains("com.instagram"))
                            shareApp = 8;
                        else if(component.contains("com.snapchat"))
                            shareApp = 9;
                        else if(component.contains("com.facebook"))
                            shareApp = 10;
                        else
                            shareApp = 1;
                        // Report selected application to the log.
                        reportShareTarget(context, shareApp);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * The code is shifted down by one before logging, so the fallback 1 is sent as 0 and the
         * listed apps as 1 to 9.
         */
        public final void reportShareTarget(Context context, int shareTarget) {
            // Log the selection.
            ShareEvent event = new ShareEvent(shareTarget - 1);
            LogUploader.send(context, 1, event.toString());
        }
    }

    static final String MIME_TYPE_IMAGES = "image/*";
}
