/*
 * Shows a one-button AlertDialog and calls the listener's goBack whether the user presses OK or
 * cancels with back or an outside tap.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A message with one button; the button (or cancelling) tells the listener to go on. */
public class ConfirmDialogFragment extends DialogFragment {

    public interface ConfirmListener {
        void goBack();
    }

    public ConfirmListener listener;

    public static ConfirmDialogFragment newInstance(ConfirmListener listener, String message) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.listener = listener;
        // The message goes into the arguments so a recreated dialog still shows it; the listener
        // is only a field.
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, (d, which) -> goBack())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        goBack();
    }

    private void goBack() {
        // With no listener set, closing does nothing more.
        if (listener != null) {
            listener.goBack();
        }
    }
}
