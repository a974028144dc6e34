/*
 * Runs a share in two steps: share opens a bottom sheet, remembers the activity and the message,
 * and broadcasts the chosen share type; a receiver elsewhere then calls send with the profile for
 * that message. Static fields carry the state between the two steps, so only the latest sheet's
 * message can be sent.
 */
package sharing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.helpers.SharingHelper;
import com.pelrenia.citykomi.ui.fullScreen.FullScreenActivity;

import java.lang.ref.WeakReference;

import broadcast.BroadcastActions;
import model.Profile;
import model.Subscription;

/**
 * The share of a message: a sheet asks for the kind of share and broadcasts SHARE with it
 * (share_type 0: send the message with an app, 1: show its kuchi's QR code); the screen that
 * kept the message then hands it to send.
 */
public class ShareHelper {
    public static final int SHARE_MESSAGE = 0, SHARE_QR_CODE = 1;

    /** The activity of the last share sheet, which the share opens from, and its message. */
    private static WeakReference<Activity> host = new WeakReference<>(null);
    /**
     * Cleared by send after one use, so a repeated SHARE broadcast cannot share the same message
     * twice.
     */
    private static Subscription pending;

    public static void share(Fragment fragment, Subscription message) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // A new sheet overwrites the activity and message kept from any earlier one; the weak
        // reference lets a closed activity be collected, after which send does nothing.
        host = new WeakReference<>(activity);
        pending = message;
        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        sheet.setContentView(R.layout.sheet_share);
        View.OnClickListener choice = v -> {
            sheet.dismiss();
            // Any view other than the QR code button counts as a message share.
            int type = v.getId() == R.id.sheet_share_qr_code ? SHARE_QR_CODE : SHARE_MESSAGE;
            // The payload is a small JSON object; for example, the QR code choice sends
            // {"share_type":1}.
            BroadcastActions.SHARE.send(activity.getApplicationContext(), "{\"share_type\":" + type + "}");
        };
        sheet.findViewById(R.id.sheet_share_message).setOnClickListener(choice);
        sheet.findViewById(R.id.sheet_share_qr_code).setOnClickListener(choice);
        sheet.show();
    }

    /**
     * Shares the kept message as chosen, once, and only the one the sheet was opened for (every
     * screen alive hears SHARE); the app chooser's lookups run on the database executor.
     */
    public static void send(Profile profile, int shareType) {
        Activity activity = host.get();
        // Besides a live activity and a kuchi, the profile's post id must match the pending
        // message's, which filters out the receivers of other screens.
        if (activity == null || profile.kuchi == null || pending == null || pending.post.id != profile.post.id) {
            return;
        }
        // Cleared before acting, so the kept message is shared at most once.
        pending = null;
        if (shareType == SHARE_QR_CODE) {
            activity.startActivity(new Intent(activity, FullScreenActivity.class).putExtra("EXTRA_MODE", 2)
                    .putExtra("EXTRA_ID", profile.kuchi.id).putExtra("EXTRA_KUCHI_NAME", profile.kuchi.name));
            return;
        }
        // The message share runs SharingHelper.shareKuchi on the database executor, off the main
        // thread.
        CitykomiDatabase.databaseExecutor.execute(() -> SharingHelper.shareKuchi(activity, profile));
    }
}
