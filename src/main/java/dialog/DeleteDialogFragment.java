package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A yes/no question (quit, delete): yes confirms, no or cancelling tells the listener so. */
public class DeleteDialogFragment extends DialogFragment {

    public interface DeleteDialogListener {
        void onQuitConfirmed();

        void onDialogDismissed();
    }

    public DeleteDialogListener listener;

    public static DeleteDialogFragment newInstance(DeleteDialogListener listener, String message) {
        DeleteDialogFragment fragment = new DeleteDialogFragment();
        fragment.listener = listener;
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
                .setPositiveButton(android.R.string.yes, (d, which) -> listener.onQuitConfirmed())
                .setNegativeButton(android.R.string.no, (d, which) -> listener.onDialogDismissed())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onDialogDismissed();
    }
}
