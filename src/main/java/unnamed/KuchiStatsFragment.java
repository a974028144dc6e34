/*
 * Shows statistics from the store of the delegate's KuchikomiController: subscriber counts, a
 * progression percentage, kuchikomi and thanks counts, and a list of the best kuchikomis through
 * KuchikomiAdapter. The host activity must implement both interfaces. onResume and onPause add
 * this fragment to and remove it from the listener's fragment list. refresh re-reads every count
 * from the store and notifies the adapter.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrenia.citykomi.R;

public class KuchiStatsFragment extends Fragment implements Refreshable {
    private final String logTag = getClass().getSimpleName();

    private KuchiStatsListener listener;
    private KuchiStatsDelegate delegate;

    private TextView subscriberCountView;
    private TextView subscriberLastMonthView;
    private TextView progressionView;
    private TextView kuchikomiCountView;
    private TextView thankCountView;
    private KuchikomiAdapter adapter;
    private ListView bestListView;


    public KuchiStatsFragment() {

    }

    public static Fragment newInstance() {
        return new KuchiStatsFragment();
    }

    /**
     * Adds nothing beyond FragmentListOperations; used only to register and unregister the
     * fragment.
     */
    public interface KuchiStatsListener extends FragmentListOperations {
    }

    public interface KuchiStatsDelegate {
        KuchikomiController getKuchiData();
    }

    /**
     * Both casts must succeed or a ClassCastException is thrown. The instance is retained across
     * configuration changes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        try {
            listener = (KuchiStatsListener) activity;
            delegate = (KuchiStatsDelegate) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement KuchiStatsFListenerI or KuchiStatsFDelegateI");
        }
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.kuchi_stats, container, false);

        subscriberCountView = (TextView) rootView.findViewById(R.id.nbSubscriber);
        subscriberLastMonthView = (TextView) rootView.findViewById(R.id.nbSubscriberlastMonth);
        progressionView = (TextView) rootView.findViewById(R.id.progressionLastMonth);
        kuchikomiCountView = (TextView) rootView.findViewById(R.id.nbKuchiKomi);
        thankCountView = (TextView) rootView.findViewById(R.id.nbThank);
        bestListView = (ListView) rootView.findViewById(R.id.bestKuchikomiList);
        // The adapter is given the list returned at view creation. refresh only calls
        // notifyDataSetChanged, so it shows changes made to that same list object.
        adapter = new KuchikomiAdapter(getActivity(), delegate.getKuchiData().getStore().getBestKuchikomis());
        bestListView.setAdapter(adapter);

        // Runs after all views are bound, since refresh writes to each of them.
        refresh();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any exception from addFragment is only logged.
        try {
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
     * Every value is fetched again through the delegate on each call. The percentage gets a
     * suffix, so 12 is shown as "12%".
     */
    @Override
    public void refresh() {
        subscriberCountView.setText(String.valueOf(delegate.getKuchiData().getStore().getSubscriberCount()));
        subscriberLastMonthView.setText(String.valueOf(delegate.getKuchiData().getStore().getSubscriberLastMonth()));
        progressionView.setText(String.valueOf(delegate.getKuchiData().getStore().getPercent()) + "%");
        kuchikomiCountView.setText(String.valueOf(delegate.getKuchiData().getStore().getKuchikomiCount()));
        thankCountView.setText(String.valueOf(delegate.getKuchiData().getStore().getThanksCount()));

        // adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
