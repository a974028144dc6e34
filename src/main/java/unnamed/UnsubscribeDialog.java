/*
 * Shows a yes/cancel confirmation dialog. On yes it calls onUnsubscribe on the hosting activity,
 * which must implement UnsubscribeListener; cancel simply closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrenia.citykomi.R;

public class UnsubscribeDialog extends DialogFragment {

	private UnsubscribeListener listener;
	
	/**
	 * Keeps the activity as the listener; a host that does not implement UnsubscribeListener fails
	 * here with ClassCastException when the fragment is attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(getActivity());
		try {
			listener = (UnsubscribeListener)activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + " must implement DialogUnsubscribeKomiListenerI");
		}
		
	}
	
	public static interface UnsubscribeListener extends FragmentListOperations {
		public void onUnsubscribe();
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.preference_unsubscribe_komi_dialog_text)
               .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // listener is set in onAttach, which runs before the dialog is created.
                       listener.onUnsubscribe();
                   }
               })
               .setNegativeButton(R.string.generic_cancel, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
}
