/*
 * Shows a yes/no alert that asks to confirm deleting one admin kuchikomi. On yes, it hands a
 * freshly built AdminKuchikomi for the stored row id to the attached activity. It must be created
 * through newInstance, because the positive button reads the row id from the arguments. The host
 * activity must implement DeleteKuchikomiListener, which onAttach checks by casting.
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
 * An AlertDialog to confirm the Deletion of a kuchikomi entry
 */
public class DeleteKuchikomiDialogFragment extends DialogFragment {
    private DeleteKuchikomiListener listener;

    /**
     * Only the row id of the given entry is kept, not the object itself, so the dialog later
     * rebuilds an entry for that id.
     */
    public static DeleteKuchikomiDialogFragment newInstance(AdminKuchikomi deletedKuchikomi) {
        DeleteKuchikomiDialogFragment fragment = new DeleteKuchikomiDialogFragment();
        // The kuchikomi's row id travels in the arguments, so each dialog keeps its own across a
        // restore.
        Bundle args = new Bundle();
        args.putLong("kuchikomi_row_id", deletedKuchikomi.getRowId());
        fragment.setArguments(args);
        return fragment;
    }

    public interface DeleteKuchikomiListener extends FragmentListOperations {
        void onDeleteConfirmed(AdminKuchikomi kuchikomi);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        try {
            // A failed cast is rethrown as a ClassCastException naming the activity, so attaching
            // to a host without the listener fails at once rather than on the yes click.
            listener = (DeleteKuchikomiListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() +
                    " must implement AppDialogFragmentDeleteKuchikomiListenerI");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.confirmation_title))
                .setMessage(getText(R.string.confirm_delete_kuchikomi))
                .setNegativeButton(getString(R.string.generic_no), null)
                .setPositiveButton(getString(R.string.generic_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The entry is rebuilt from the saved row id with the current
                                // activity instead of reusing the instance given to newInstance.
                                listener.onDeleteConfirmed(new AdminKuchikomi(getActivity(), getArguments().getLong("kuchikomi_row_id")));
                            }
                        }).create();
    }
}
