/*
 * A support-library fragment that shows the kuchikomi list of the host's KuchikomiController in a
 * ListView inside a SwipeRefreshLayout. The host supplies the data and sync state through
 * KuchiListDelegate. It takes the fragment's registration through KuchiListListener while the
 * fragment is resumed, so it can call refresh. A swipe sends a sync request by broadcast. When the
 * host later calls refresh, the spinner follows isSyncing again and the adapter redraws the shared
 * list.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivityBR;

/**
 * Lists the controller's kuchikomi with pull-to-refresh. The host activity must implement both
 * KuchiListListener and KuchiListDelegate.
 */
public class KuchiKuchikomiListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Refreshable {
    /**
     * Used only as the tag of the log lines written when registering or unregistering with the
     * host fails.
     */
    private final String logTag = getClass().getSimpleName();

    private KuchiListListener listener;
    private KuchiListDelegate delegate;

    private SwipeRefreshLayout refreshLayout;
    private KuchikomiAdapter adapter;
    private ListView listView;


    /**
     * Kept public and empty because the framework recreates fragments through a no-argument
     * constructor.
     */
    public KuchiKuchikomiListFragment() {

    }

    public static Fragment newInstance() {
        return new KuchiKuchikomiListFragment();
    }

    /**
     * Adds nothing of its own; the fragment uses only its inherited addFragment and
     * removeFragment.
     */
    public interface KuchiListListener extends FragmentListOperations {
    }

    /**
     * isSyncing drives the spinner in refresh, and getKuchiData supplies the list the adapter
     * shows.
     */
    public interface KuchiListDelegate {
        boolean isSyncing();

        KuchikomiController getKuchiData();
    }

    /**
     * Throws ClassCastException if the host lacks either interface. The instance is retained
     * across configuration changes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        try {
            listener = (KuchiListListener) activity;
            delegate = (KuchiListDelegate) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement KuchiKuchikomiListFListenerI or KuchiKuchikomiListFDelegateI");
        }
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.kuchi_kuchikomi_list, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.kuchi_kuchikomi_list_container);
        refreshLayout.setOnRefreshListener(this);
        // The four colours are cycled by the spinner animation.
        refreshLayout.setColorScheme(
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView = (ListView) rootView.findViewById(R.id.kuchi_kuchikomi_list);
        // The adapter keeps this list object. After the host changes its contents, refresh only
        // needs notifyDataSetChanged.
        KuchikomiList list = delegate.getKuchiData().getList();
        adapter = new KuchikomiAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        // Sets the spinner at once, so a sync already running when the view is built shows as
        // running.
        refresh();

        return rootView;
    }

    /**
     * Registering lets the host call refresh while this list is visible. Failures are only logged.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Paired with removeFragment in onPause, so the host holds this fragment only between
            // resume and pause. Here every exception is caught, but onPause catches only
            // FragmentListManagerException.
            listener.addFragment(this);
        } catch (Exception ex) {
            Log.e(logTag, "EXCEPTION_ADD excpetion error msg : " + ex.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            listener.removeFragment(this);
        } catch (FragmentListManagerException ex) {
            Log.e(logTag, "EXCEPTION_REMOVE excpetion error msg : " + ex.getMessage());
        }
    }

    /**
     * The spinner mirrors the delegate's sync state. The adapter check covers refresh calls made
     * before onCreateView.
     */
    @Override
    public void refresh() {
        // setRefreshing is called on every refresh, so a spinner turned on by a swipe goes off at
        // the first refresh after the sync ends.
        if (delegate.isSyncing()) {
            refreshLayout.setRefreshing(true);
        } else {
            refreshLayout.setRefreshing(false);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A swipe requests a sync through a broadcast. The spinner stays on until a later refresh
     * finds isSyncing false.
     */
    @Override
    public void onRefresh() {
        // The payload is empty; the action alone asks for a sync, and this method does not change
        // the spinner itself.
        KuchiActivityBR.sendAction(getActivity(), KuchiActivityBR.Action.ACTION_GET_KUCHI_SYNC, "");
    }
}
