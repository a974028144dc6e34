/*
 * A DialogFragment asking whether the stored admin card should be replaced by a newly scanned one.
 * The new card's kuchi id travels in the fragment arguments, and the positive button passes it to
 * the host activity through KuchiResetListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrenia.citykomi.R;

/**
 * Asks whether to reset the stored admin card when a card of another sender is scanned. Yes hands
 * the new card's kuchi id to the host; No only closes the dialog.
 */
public class KuchiResetDialog extends DialogFragment {

    /**
     * The key under which newInstance stores the kuchi id and onCreateDialog reads it back.
     */
    private static final String ARG_KUCHI_ID = "kuchi_id";

    /** Implemented by the host: resets the stored card and goes on with the given one. */
    public interface KuchiResetListener {
        void onKuchiCardReset(String kuchiId);
    }

    /**
     * Puts the id in the arguments rather than a field, because the framework restores arguments
     * when it recreates the dialog.
     */
    public static KuchiResetDialog newInstance(String kuchiId) {
        KuchiResetDialog dialog = new KuchiResetDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KUCHI_ID, kuchiId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read before building, so the click listener holds a final copy. A dialog made without
        // newInstance has no arguments, and getArguments() returns null.
        final String kuchiId = getArguments().getString(ARG_KUCHI_ID);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.kuchi_reset_title)
                .setMessage(R.string.kuchi_reset_text)
                .setNegativeButton(R.string.kuchi_reset_no, null)
                .setPositiveButton(R.string.kuchi_reset_yes, new DialogInterface.OnClickListener() {
                    // The host is cast only when Yes is clicked, so a host that lacks
                    // KuchiResetListener fails with ClassCastException at that point, not when the
                    // dialog is shown.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((KuchiResetListener) getActivity()).onKuchiCardReset(kuchiId);
                    }
                })
                .create();
    }
}
