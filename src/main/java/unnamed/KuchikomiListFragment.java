package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;

import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the kuchikomi cards in a swipe-to-refresh list. Pulling down asks the application
 * controller for a komi sync. The host must implement both KuchikomiListListener and
 * KuchikomiListDelegate.
 */
public class KuchikomiListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Refreshable
{
	private final String 				tag = getClass().getSimpleName();

	private KuchikomiListListener	listener;
	private KuchikomiListDelegate	delegate;

	private KuchikomiCardAdapter 		adapter;
	private SwipeRefreshLayout			swipeLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(getActivity());

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the IO listener so we can send events to the host
			this.listener 	= (KuchikomiListListener) activity;
			this.delegate	= (KuchikomiListDelegate) activity;
		} catch (Exception e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement KuchikomiListListenerI or KuchikomiListDelegateI");
		}
		
		// Keep fragment on configuration change
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(	LayoutInflater inflater, 
								ViewGroup container,
								Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.komi_kuchikomi_list, container, false);

		swipeLayout	= (SwipeRefreshLayout)	view.findViewById(R.id.kuchikomi_list_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light, 
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// On first creation no adapter exists yet, so this only sets the spinner from isLoading()
		// and the reload branch is skipped.
		refresh();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadCards() looks up the undo bar and the list view through the activity, so it runs
		// once the activity's views exist.
		loadCards();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void loadCards()
	{
		// Set card list undo bar invisible
		final LinearLayout undoBar = (LinearLayout)getActivity().findViewById(R.id.list_card_undobar);
		// The undo bar stays hidden while the cards are built. It is shown again after the adapter
		// swap on the UI thread.
		undoBar.setVisibility(View.INVISIBLE);
		
		// The cards are built with the activity the fragment has now; the thread may outlive the
		// attachment.
		final FragmentActivity activity = getActivity();
		// Start thread
		new Thread(new Runnable(){
			// This runs on a background thread. Data source reads and card building happen here,
			// and only the adapter swap is posted to the UI thread.
			public void run()
			{
				// Get some data from database
				KuchiGroupManager groups	= delegate.getDataSource().getGroups();
				List<Kuchikomi> kuchikomis		= delegate.getDataSource().getKuchikomis();
				
				// Get some lists of cards ready
				final ArrayList cards	= new ArrayList();
				Kuchi							kuchi = null;
				Kuchikomi						kuchikomi = null;
				KuchiCard						card = null;
				
				// Build cards
				for(int i=0;i<kuchikomis.size();++i)
				{
					kuchikomi 	= kuchikomis.get(i);
					kuchi	= groups.findKuchi(kuchikomi.getKuchiId());
					
					// Customize new card
					card = 	new KuchiCard(	activity,
											kuchi,
											kuchikomi,
											true);
					// The card id is the kuchikomi id as text, for example "42".
					card.setId(String.valueOf( kuchikomi.getId() ));
					card.setupActions();					
					
					cards.add(card);		
				}
				
				// Update List view
				if(getActivity() != null) getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						
						// Create the array adapter to bind the array to the CardListView
						CardListView listView = null;
						// The fragment may detach between the post and the run, so the activity is
						// checked again. If it has gone, the adapter is not replaced and no list
						// view is set.
						if(getActivity() != null) {
							adapter = new KuchikomiCardAdapter(getActivity(), cards);
							adapter.setAnimationEnabled(true);
							listView = (CardListView) getActivity().findViewById(R.id.kuchikomi_list);
						}
						
    					if(listView != null) {
    						listView.setAdapter(adapter);
    					}
    					
    					// The undo bar is made visible even when no list view was found.
    					undoBar.setVisibility(View.VISIBLE);
					}});
				
			}}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		try {
			listener.addFragment(this);		// Add fragment to the listener list
		} catch (Exception e) {
			Log.e(tag, "EXCEPTION_ADD excpetion error msg : "+e.getMessage());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			listener.removeFragment(this);	// Remove fragment from listener list
		} catch (FragmentListManagerException e) {
			Log.e(tag, "EXCEPTION_REMOVE excpetion error msg : "+e.getMessage());
		}
	}
	
	@Override
	public void refresh()
	{
		// Set refreshing state of delegate
		if(delegate.isLoading())
			swipeLayout.setRefreshing(true);
		else
			swipeLayout.setRefreshing(false);
		
		// Refresh the list view & update stats
		if(adapter != null) {
			// A reload only starts once a first adapter exists. loadCards() is asynchronous, so
			// the notify below applies to the current adapter and not the rebuilt one.
			if(delegate.isReloadNeeded())	loadCards();
			adapter.notifyDataSetChanged();
			listener.onStatsChanged();
		}
	}

	@Override
	public void onRefresh() 
	{
		// This only sends the sync action. The spinner goes off on a later refresh() once the
		// delegate reports it is no longer loading.
		ApplicationControllerBR.sendAction(	getActivity(), 
											ApplicationControllerBR.BroadcastAction.ACTION_GET_KOMI_SYNC, 
											"");
	}

	/**
	 * Fragment's listener: The host activity must implement this interface and in
     * order to communicate with it
	 */
	public interface KuchikomiListListener extends FragmentListOperations
	{
		/**
		 * Notifies the host activity of KuchiKomi's stats
		 */
		public void 	onStatsChanged();
	}
	
	/**
	 * Fragment's listener: The host activity must implement this interface and in
     * order to communicate with it
	 */
	public interface KuchikomiListDelegate
	{
		/**
		 * Ask the host activity's delegate if the fragment is in loading state
		 * @return True in loading state, false otherwise
		 */
		public boolean 			isLoading();
		
		/**
		 * Some changes have been made in the delegate's data source, a reload is required
		 * @return
		 * 	True if the delegate's data source has been changed
		 */
		boolean 				isReloadNeeded();

		/**
		 * Gets the delegate's data source 
		 * @return
		 * 	The delegate's data source
		 */
		public KomiManager 	getDataSource();
	}
}
