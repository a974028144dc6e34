/*
 * Builds a one-button message dialog from a fixed catalogue of message types, each pairing a title
 * and a text resource with a flag that says whether the host screen must close. The factory stores
 * the type's name and an optional extra line in the fragment's arguments; onCreateDialog reads
 * them back, rebuilds the type and appends the extra line under the text. Pressing OK closes the
 * host only when the type is blocking and the host activity implements DialogListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrenia.citykomi.R;

/**
 * A message dialog with a title and a text per type (terms, legal notices, errors and states),
 * an optional extra text (a phone number, an address) and an OK button. After the blocking
 * errors, OK asks the host to close its screen.
 */
public class CguDialogFragment extends DialogFragment {

    /**
     * Keys into the arguments Bundle, which the framework keeps when it recreates the fragment, so
     * the dialog can be rebuilt, for example after a rotation.
     */
    private static final String ARG_TYPE = "cgu_type";
    private static final String ARG_EXTRA_TEXT = "cgu_extra_text";

    /**
     * Only KOMI_UNKNOWN, KOMI_IS_OFF, KOMI_IS_INVALID, KUCHI_IS_OFF and KUCHI_ACCOUNT_UNKNOWN are
     * blocking; every other type leaves the screen open.
     */
    public enum CguType {
        KOMI_CGU(R.string.cgu_komi_cgu_title, R.string.cgu_komi_cgu_text, false),
        KOMI_LEGACY(R.string.cgu_komi_legacy_title, R.string.cgu_komi_legacy_text, false),
        KUCHI_CGU(R.string.cgu_kuchi_cgu_title, R.string.cgu_kuchi_cgu_text, false),
        KUCHI_LEGACY(R.string.cgu_kuchi_legacy_title, R.string.cgu_kuchi_legacy_text, false),
        CONTENT_TAG_ERROR(R.string.cgu_content_tag_error_title, R.string.cgu_content_tag_error_text, false),
        CONTENT_QR_ERROR(R.string.cgu_content_qr_error_title, R.string.cgu_content_qr_error_text, false),
        KOMI_IS_WAITING_INTERNET_CONNEXION(R.string.cgu_komi_is_waiting_internet_connexion_title, R.string.cgu_komi_is_waiting_internet_connexion_text, false),
        NO_INTERNET_FIRST(R.string.cgu_no_internet_first_title, R.string.cgu_no_internet_first_text, false),
        NO_INTERNET(R.string.cgu_no_internet_title, R.string.cgu_no_internet_text, false),
        NO_INTERNET_SEARCH(R.string.cgu_no_internet_search_title, R.string.cgu_no_internet_search_text, false),
        GENERIC_ERROR(R.string.cgu_generic_error_title, R.string.cgu_generic_error_text, false),
        TIMEOUT(R.string.cgu_timeout_title, R.string.cgu_timeout_text, false),
        KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI(R.string.cgu_komi_is_already_subscribe_on_kuchi_title, R.string.cgu_komi_is_already_subscribe_on_kuchi_text, false),
        KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI_GROUP(R.string.cgu_komi_is_already_subscribe_on_kuchi_group_title, R.string.cgu_komi_is_already_subscribe_on_kuchi_group_text, false),
        KOMI_IS_ALREADY_UNSUBSCRIBE_ON_KUCHI(R.string.cgu_komi_is_already_unsubscribe_on_kuchi_title, R.string.cgu_komi_is_already_unsubscribe_on_kuchi_text, false),
        KOMI_IS_ALREADY_UNSUBSCRIBE_ON_KUCHIGROUP(R.string.cgu_komi_is_already_unsubscribe_on_kuchigroup_title, R.string.cgu_komi_is_already_unsubscribe_on_kuchigroup_text, false),
        SUBSCRIBE_ON_KUCHI_GROUP_SUCCESS(R.string.cgu_subscribe_on_kuchi_group_success_title, R.string.cgu_subscribe_on_kuchi_group_success_text, false),
        KOMI_IS_ALREADY_THX_FOR_KUCHIKOMI(R.string.cgu_komi_is_already_thx_for_kuchikomi_title, R.string.cgu_komi_is_already_thx_for_kuchikomi_text, false),
        KOMI_UNKNOWN(R.string.cgu_komi_unknown_title, R.string.cgu_komi_unknown_text, true),
        KOMI_IS_OFF(R.string.cgu_komi_is_off_title, R.string.cgu_komi_is_off_text, true),
        KOMI_IS_INVALID(R.string.cgu_komi_is_invalid_title, R.string.cgu_komi_is_invalid_text, true),
        KUCHI_UNKNOWN(R.string.cgu_kuchi_unknown_title, R.string.cgu_kuchi_unknown_text, false),
        KUCHI_IS_OFF(R.string.cgu_kuchi_is_off_title, R.string.cgu_kuchi_is_off_text, true),
        KUCHI_OR_KOMI_IS_OFF(R.string.cgu_kuchi_or_komi_is_off_title, R.string.cgu_kuchi_or_komi_is_off_text, false),
        KUCHI_GROUP_IS_OFF(R.string.cgu_kuchi_group_is_off_title, R.string.cgu_kuchi_group_is_off_text, false),
        KUCHI_GROUP_UNKNOWN(R.string.cgu_kuchi_group_unknown_title, R.string.cgu_kuchi_group_unknown_text, false),
        KUCHI_IS_ALREADY_ACTIVATED(R.string.cgu_kuchi_is_already_activated_title, R.string.cgu_kuchi_is_already_activated_text, false),
        KUCHI_ACCOUNT_UNKNOWN(R.string.cgu_kuchi_account_unknown_title, R.string.cgu_kuchi_account_unknown_text, true),
        NO_FEATURE_TELEPHONY(R.string.cgu_no_feature_telephony_title, R.string.cgu_no_feature_telephony_text, false),
        NO_GOOGLE_MAP(R.string.cgu_no_google_map_title, R.string.cgu_no_google_map_text, false);

        /**
         * String resource IDs, resolved only when the dialog is created.
         */
        private final int title;
        private final int text;
        /** The screen can't go on after this error. */
        private final boolean blocking;

        CguType(int title, int text, boolean blocking) {
            this.title = title;
            this.text = text;
            this.blocking = blocking;
        }
    }

    /** Implemented by the hosts: closes the screen after a blocking error. */
    public interface DialogListener {
        void closeScreen();
    }

    /**
     * Same as passing a null extra text, which onCreateDialog treats as no extra line.
     */
    public static CguDialogFragment newInstance(CguType type) {
        return newInstance(type, null);
    }

    public static CguDialogFragment newInstance(CguType type, String extraText) {
        CguDialogFragment fragment = new CguDialogFragment();
        Bundle args = new Bundle();
        // Storing name() keeps the Bundle to plain strings; valueOf turns it back into the
        // constant in onCreateDialog.
        args.putString(ARG_TYPE, type.name());
        // A null extra text is stored under its key as null, and getString then returns null for
        // it.
        args.putString(ARG_EXTRA_TEXT, extraText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // valueOf throws if the stored name matches no constant, and a fragment created without
        // these arguments fails here, so newInstance is the expected way to build one.
        final CguType type = CguType.valueOf(getArguments().getString(ARG_TYPE));
        String extraText = getArguments().getString(ARG_EXTRA_TEXT);
        String message = getString(type.text);
        // Example: text "Call us" with extra "0123" gives "Call us\n0123"; an empty extra still
        // adds a newline with nothing after it.
        if (extraText != null) {
            message += "\n" + extraText;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(type.title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() is read at click time. A non-blocking type, or a host
                        // without DialogListener, leaves the screen open, and the builder's button
                        // dismisses the dialog in every case.
                        if (type.blocking && getActivity() instanceof DialogListener) {
                            ((DialogListener) getActivity()).closeScreen();
                        }
                    }
                })
                .create();
    }
}
