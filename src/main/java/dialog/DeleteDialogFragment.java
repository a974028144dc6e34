/*
 * Builds a confirm-or-cancel AlertDialog with the given message and reports either outcome to the
 * listener. The confirm button calls onDeleteConfirmed, and any other way of closing calls
 * onDeleteDismissed once the dialog goes away.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelrenia.citykomi.R;

/** Asks to confirm a removal (or leaving a screen) with the given message. */
public class DeleteDialogFragment extends DialogFragment {

    public interface DeleteDialogListener {
        void onDeleteConfirmed();

        /** The dialog was closed without confirming. */
        default void onDeleteDismissed() {
        }
    }

    private DeleteDialogListener listener;
    private String message;
    /**
     * Set by the confirm button, which dismisses the dialog right after, so onDismiss skips the
     * dismissed callback.
     */
    private boolean confirmed;

    /**
     * The listener and message live in fields, not in the arguments, so they hold only for this
     * instance.
     */
    public static DeleteDialogFragment newInstance(DeleteDialogListener listener, String message) {
        DeleteDialogFragment fragment = new DeleteDialogFragment();
        fragment.listener = listener;
        fragment.message = message;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.delete_dialog_confirm, (d, which) -> {
                    confirmed = true;
                    if (listener != null) listener.onDeleteConfirmed();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, back and outside taps all reach here with confirmed still false.
        if (!confirmed && listener != null) {
            listener.onDeleteDismissed();
        }
    }
}
