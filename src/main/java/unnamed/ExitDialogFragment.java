package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrenia.citykomi.R;

/**
 * Asks the user to confirm leaving the space. Only "Yes" reaches the host, through
 * onExitConfirmed(). "No" has no listener and just dismisses the dialog.
 */
public class ExitDialogFragment extends DialogFragment
{
	private AppDialogFragmentExitKuchiAdminListener	listener;
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement AppDialogFragmentExitKuchiAdminListener. Otherwise
		// attaching fails with a ClassCastException.
		super.onAttach(getActivity());

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the IO listener so we can send events to the host
			this.listener = (AppDialogFragmentExitKuchiAdminListener) activity;
		} catch (Exception e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement AppDialogFragmentExitKuchiAdminListenerI");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog		.Builder(	getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(	getString(R.string.kuchi_dialog_exit_space))
				.setCancelable(false)
				.setNegativeButton(	getString(R.string.generic_no), 
						null)
				.setPositiveButton(	getString(R.string.generic_yes),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onExitConfirmed();
					}
				}).create();
	}
	
	/**
	 * Fragment's listener: The host activity must implement this interface and in
     * order to communicate with it
	 */
	public interface AppDialogFragmentExitKuchiAdminListener
	{
		/**
		 * Notifies the host activity when the user confirms the "exit space" action
		 */
		public void onExitConfirmed();
	}
}
