/*
 * Confirmation dialog for resetting the kuchi card. Yes calls onResetConfirmed on the attached
 * activity, and cancel only closes the dialog. The host activity must implement
 * DialogResetCardListener, which onAttach enforces by casting.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrenia.citykomi.R;

/**
 * Asks for confirmation when Reset Kuchi Card
 */

public class ResetCardDialogFragment extends DialogFragment {
    private DialogResetCardListener listener;

    public interface DialogResetCardListener extends FragmentListOperations {
        void onResetConfirmed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        try {
            // A host without the interface fails here with a ClassCastException naming the
            // activity, before the dialog is shown.
            listener = (DialogResetCardListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() +
                    " must implement DialogResetCardListenerI");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The dialog carries only a message, with no title or icon, and the reset itself is left
        // entirely to the listener.
        builder.setMessage(R.string.preference_resetcard_dialog_text)
                .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onResetConfirmed();
                    }
                })
                .setNegativeButton(R.string.generic_cancel, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
