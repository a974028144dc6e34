package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrenia.citykomi.R;

/**
 * Shows the first-use screen. The host activity must implement both KuchikomiFirstUseListener and
 * KuchikomiFirstUseDelegate. The fragment stays registered with the listener only while it is
 * resumed.
 */
public class KuchikomiFirstUseFragment extends Fragment implements Refreshable
{
	private final String 							tag = getClass().getSimpleName();

	private KuchikomiFirstUseListener				listener;
	private KuchikomiFirstUseDelegate				delegate;
	
	// VIEWS
	private TextView								titleView;
	private TextView								textView;
	private Button									newButton;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(getActivity());

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the IO listener so we can send events to the host
			listener 	= (KuchikomiFirstUseListener) activity;
			// Both casts sit in one try block, so a host that lacks either interface fails the
			// attach with one ClassCastException that names both.
			delegate	= (KuchikomiFirstUseDelegate) activity;
		} catch (Exception e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement KuchikomiFirstUseListenerI or KuchikomiFirstUseDelegateI");
		}
		
		// Keep fragment on configuration change
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(	LayoutInflater inflater, 
								ViewGroup container,
								Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.komi_first_use, container, false);
		
		titleView			= (TextView) view.findViewById(R.id.komi_first_use_title);
		textView			= (TextView) view.findViewById(R.id.komi_first_use_text);
		newButton			= (Button) view.findViewById(R.id.komi_first_use_btn_new);
		
		titleView.setTypeface(FontCache.getTypeface(FontCache.FontType.terminal_dosis_semi_bold));
		textView.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
		
		newButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i(KuchikomiFirstUseFragment.this.tag, "mBtnNew onClickListener");
				// The click is only forwarded to the host activity. This fragment keeps no state
				// of its own for it.
				listener.onNewClicked();
			}
			
		});
		
		// refresh() calls the listener, so onAttach must have set the listener before the view is
		// built.
		refresh();

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		// Any exception from registering is logged and swallowed, so resume carries on.
		try {
			listener.addFragment(this);		// Add fragment to the listener list
		} catch (Exception e) {
			Log.e(tag, "EXCEPTION_ADD excpetion error msg : "+e.getMessage());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only FragmentListManagerException is caught here. Other exceptions from removeFragment
		// propagate out of onPause.
		try {
			listener.removeFragment(this);	// Remove fragment from listener list
		} catch (FragmentListManagerException e) {
			Log.e(tag, "EXCEPTION_REMOVE excpetion error msg : "+e.getMessage());
		}
	}
	
	@Override
	public void refresh()
	{
		// Set data & states of the fragment's views
		listener.onStatsChanged();
	}
	
	/**
	 * Fragment's listener: The host activity must implement this interface and in
     * order to communicate with it
	 */
	public interface KuchikomiFirstUseListener extends FragmentListOperations
	{
		/**
		 * Notifies the host activity of KuchiKomi's stats
		 */
		public void 				onStatsChanged();
		
		/**
		 * Notifies the host activity of "New" button selection
		 */
		public void 				onNewClicked();
	}
	
	/**
	 * Fragment's delegate: The host activity must implement this interface and in
     * order to communicate with it
	 */
	public interface KuchikomiFirstUseDelegate
	{
		
	}
}
