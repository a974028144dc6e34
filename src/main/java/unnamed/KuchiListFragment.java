/*
 * Lists the kuchikomis of the Kuchi supplied by the host's KuchiDelegate as swipe-disabled
 * KuchiCards in a CardListView. After the activity is created, a background thread builds one card
 * per kuchikomi and then posts to the UI thread to create the adapter and attach it. refresh, run
 * on view creation and on each resume, redraws the list and tells the host, but only once the
 * adapter exists. onResume and onPause register and unregister the fragment with the host.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrenia.citykomi.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

public class KuchiListFragment extends Fragment implements Refreshable {

    private final String logTag = this.getClass().getSimpleName();

    private KuchiListener listener;
    private KuchiDelegate delegate;

    private KuchikomiCardAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        try {
            // The host must implement both interfaces; a failing cast is rethrown as a
            // ClassCastException naming the activity.
            listener = (KuchiListener) activity;
            delegate = (KuchiDelegate) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement KuchiKuchikomiListListenerI or KuchiKuchikomiListDelegateI");
        }

        // The retained instance keeps its adapter field when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.komi_kuchi_kuchikomi_list, container, false);

        // On first creation no adapter exists yet, so this call does nothing.
        refresh();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Each activity creation rebuilds every card and a new adapter.
        this.loadCards();
    }

    private void loadCards() {
        // The cards are built with the activity the fragment has now; the background thread may
        // outlive the attachment.
        final FragmentActivity activity = getActivity();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The delegate is called on this background thread, once for the list and again
                // for every card.
                List<Kuchikomi> kuchikomisList = delegate.getKuchi().getKuchikomis();
                ArrayList<Card> cardsArrayList = new ArrayList<>();

                for(int i=0; i<kuchikomisList.size(); i++) {
                    Kuchikomi kuchikomi = kuchikomisList.get(i);
                    // With expandable false, setupActions turns swiping off. The card casts the
                    // activity to KuchiCardListener for its click callbacks, and setupActions must
                    // follow construction as KuchiCard requires.
                    KuchiCard card = new KuchiCard(activity, delegate.getKuchi(), kuchikomi, false);
                    card.setId(String.valueOf(kuchikomi.getId()));
                    card.setupActions();
                    cardsArrayList.add(card);
                }

                // Skipped when the fragment has already detached, in which case the built cards
                // are dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may detach between the post and the run.
                            if (getActivity() == null) return;
                            adapter = new KuchikomiCardAdapter(getActivity(), cardsArrayList);

                            // Get ListView object from xml
                            CardListView listView = (CardListView) getActivity().findViewById(R.id.kuchikomi_list);

                            // Assign adapter to ListView
                            if (listView != null) {
                                listView.setAdapter(adapter);
                            }
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        try
        {
            listener.addFragment(this);
        }catch (Exception e)
        {
            Log.e(logTag, "EXCEPTION_ADD excpetion error msg : " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try
        {
            listener.removeFragment(this);
        } catch (FragmentListManagerException exception)
        {
            Log.e(logTag, "EXCEPTION_REMOVE excpetion error msg : " + exception.getMessage());
        }
    }

    /**
     * Interface used to receive Kuchi objects from the parent activity
     */
    public interface KuchiDelegate{
        Kuchi getKuchi();
    }

    /**
     * Interface used for the communication with the parent activity
     */
    public interface KuchiListener extends FragmentListOperations{
        void notifyListChanged();
    }

    @Override
    public void refresh() {
        // Refresh the displayed Kuchikomi cards
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The host is told only after the adapter exists, so neither call happens before the
            // first load finishes.
            listener.notifyListChanged();
        }
    }
}
