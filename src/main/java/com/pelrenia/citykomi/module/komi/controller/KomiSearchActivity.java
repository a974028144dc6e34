/*
 * Serves two launches of the same screen. Started with ACTION_SEARCH, it checks connectivity,
 * broadcasts ACTION_KOMI_SEARCH with the query and shows progress. KomiBaseActivityBR then opens a
 * new instance carrying "idDataBuffer" or "failed". That instance runs a CallbackTask: onStart
 * loads and parses the stored buffer into searchResult, and onResult builds the expandable list or
 * a no-result layout. The publish item subscribes to every checked kuchi and finishes, opening
 * KuchikomiListActivity when all of them were already subscribed.
 */
package com.pelrenia.citykomi.module.komi.controller;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.bumptech.glide.Glide;
import com.pelrenia.citykomi.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CallbackTask;
import unnamed.CguDialogFragment;
import unnamed.ConnectionStatus;
import unnamed.JsonParser;
import unnamed.KomiSync;
import unnamed.KuchiGroup;
import unnamed.KuchiListAdapter;
import unnamed.PrefsHelper;
import unnamed.Refreshable;
import unnamed.FragmentListManagerException;
import unnamed.TaskCallback;

public class KomiSearchActivity extends KomiBaseActivity implements TaskCallback, KuchiListAdapter.ChildActionListener {

    /**
     * Id of the stored search data, taken from "idDataBuffer"; onStart parses it with
     * Long.valueOf.
     */
    String searchId;

    private MenuItem.OnMenuItemClickListener publishClickListener;

    /**
     * Holds only searchResult, as the single group the adapter shows.
     */
    private List<KuchiGroup> results;


    private KuchiGroup searchResult;

    private MenuItem publishMenuItem;


    private ExpandableListView expandableList;

    private KuchiListAdapter adapter;

    private KomiBaseActivityBR receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.komi_kuchi_container);

        getActionBar().setDisplayHomeAsUpEnabled(true);


        currentScreen = Screen.KUCHI_LIST;


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before onResult has built the list, expandableList is null and this does nothing.
        onSyncStateChanged();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        Log.d("onCreateOptionsMenu", "Menu Created");
        // Clearing first keeps a re-created menu from holding the inflated items twice.
        menu.clear();


        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.kuchi_search_menu, menu);


        publishMenuItem = menu.findItem(R.id.kuchi_menu_publish);

        publishMenuItem.setOnMenuItemClickListener(publishClickListener);


        // Called here, after publishMenuItem is set, because onResult calls setVisible on it. It
        // runs again each time the menu is created.
        handleIntent();

        return true;
    }

    protected void handleIntent() {

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            startSearch();
        } else {
            // the "failed" extra is put as an int
            if (getIntent().hasExtra("failed")) {
                this.hideProgress();
                // The timeout dialog is shown through the broadcast receiver, and loadSearchResult
                // below finishes this screen because no idDataBuffer is present.
                KomiBaseActivityBR.sendAction(getApplicationContext(), KomiBaseActivityBR.Action.ACTION_DISPLAY_TIMEOUT, "");
            }
            loadSearchResult();
        }
    }


    @Override
    public void onSyncStateChanged() {

        // expandableList is set only in onResult's non-empty branch, which also sets adapter and
        // results, so those are non-null here.
        if (expandableList != null) {
            adapter.setGroups(results);

            for (int j = 0; j < results.size(); j++) {
                expandableList.expandGroup(j, false);
            }
        }
    }




    @Override
    public void addFragment(Fragment fragment) throws FragmentListManagerException {

        try {
            // A fragment that does not implement Refreshable fails the cast; that and any other
            // error surface as FragmentListManagerException.
            fragments.addCallback((Refreshable) fragment);
        } catch (Exception e) {
            throw new FragmentListManagerException("EXCEPTION_ADD");
        }
    }

    @Override
    public void removeFragment(Fragment fragment) throws FragmentListManagerException {

        try {
            fragments.remove(fragment);
        } catch (Exception e) {
            throw new FragmentListManagerException("EXCEPTION_REMOVE");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.kuchi_menu_publish:
                submitSelected();
                break;
            case android.R.id.home:
                // app icon in action bar clicked; go back
                this.onBackPressed();

                break;
            default:

                ret = super.onOptionsItemSelected(item);
                break;

        }

        return ret;
    }

    @Override
    public void onPause() {
        unregisterReceiverSafely(receiver);

        super.onPause();
    }


    @Override
    public void onDestroy() {

        releaseResources();

        super.onDestroy();

    }


    @Override
    public void updateContent() {

    }


    public void submitSelected() {


        if (expandableList != null) {


            // The adapter keeps the checked rows, also those scrolled off the screen.
            final int childCount = adapter.checkedIds.size();

            boolean anyAlreadySubscribed = false;
            int checkedCount = 0;
            int alreadySubscribedCount = 0;

            for (int i = 0; i < childCount; i++) {
                // keyAt and valueAt walk every stored entry; entries whose value is false were
                // unchecked and are skipped below.
                long kuchiId = adapter.checkedIds.keyAt(i);


                if (adapter.checkedIds.valueAt(i)) {
                    checkedCount++;
                    // A subscribe request is sent for every checked kuchi, including those already
                    // subscribed; the check below only counts them.
                    appController.getNetworkManager().subscribeToKuchi(PrefsHelper.getKomiId(getApplicationContext()), String.valueOf(kuchiId));

                    // A kuchi found in the network manager's groups counts as already subscribed.
                    if (appController.getNetworkManager().getGroups().findKuchi(kuchiId) != null) {

                        anyAlreadySubscribed = true;

                        alreadySubscribedCount++;

                    }
                }

            }

            finishWithResult(anyAlreadySubscribed, checkedCount, alreadySubscribedCount);
        }
    }


    public void finishWithResult(boolean anyAlreadySubscribed, int checkedCount, int alreadySubscribedCount) {

        // True only when at least one kuchi was checked and every checked one was already
        // subscribed. For example, 3 checked and 3 found opens the list with "already", while 3
        // checked and 2 found, or nothing checked, just finishes.
        if (anyAlreadySubscribed == true && alreadySubscribedCount == checkedCount) {
            Intent i = new Intent(this, KuchikomiListActivity.class);
            i.putExtra(Intent.EXTRA_TEXT, "already");
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }


    public void startSearch() {


        Intent intent = getIntent();

        ConnectionStatus cs = new ConnectionStatus(getApplicationContext());
        if (cs.isConnected() == false) {
            // Without a connection only the dialog is shown; no search is sent and no progress
            // starts.
            CguDialogFragment.newInstance(CguDialogFragment.CguType.NO_INTERNET_SEARCH).show(getFragmentManager(), "NO_INTERNET_SEARCH");
        } else {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The receiver that KomiBaseActivity registers in onResume handles the search broadcasts.
            KomiBaseActivityBR.sendAction(getApplicationContext(), KomiBaseActivityBR.Action.ACTION_KOMI_SEARCH, query);
            // The title is set before showProgress so the dialog shows it from the start.
            progressDialog.setTitle(R.string.komi_search_in_progress);
            this.showProgress();
        }
    }

    public void loadSearchResult() {


        searchId = this.getIntent().getStringExtra("idDataBuffer");
        // A launch without result data, such as the failed-search one, closes at once.
        if (searchId == null) {
            finish();
        } else {
            // The task calls back into this activity. onResult reads searchResult, which only
            // onStart assigns, so onResult must follow onStart.
            CallbackTask task = new CallbackTask(this);
            task.execute("");
        }

    }

    @Override
    public void onStart(String... params) {
        // The params are not read. A searchId that is not a decimal number makes Long.valueOf
        // throw NumberFormatException.
        KomiSync sync = new KomiSync(this.getApplicationContext(), Long.valueOf(searchId));

        String buffer = sync.getData();

        JsonParser parser = new JsonParser(buffer, this.getApplicationContext(), null);

        searchResult = parser.parseKuchis();

    }

    @Override
    public void onResult(String result) {

        Log.d("onResult", searchResult.toString());
        // An empty result replaces the layout and hides publish, since nothing can be checked; any
        // error while doing so is only logged.
        if (searchResult.getKuchiCount() == 0) {
            try {
                setContentView(R.layout.kuchi_search_no_result);
                publishMenuItem.setVisible(false);

            } catch (Throwable e) {
                Log.d("Error", e.toString());
            }

        } else {
            publishMenuItem.setVisible(true);
            // A fresh list each time, so the adapter gets exactly the one parsed group.
            results = new ArrayList<KuchiGroup>();
            results.add(searchResult);

            expandableList = (ExpandableListView) findViewById(R.id.exp_kuchis);
            adapter = new KuchiListAdapter(this, results, Glide.with(this));

            expandableList.setAdapter(adapter);

            for (int j = 0; j < results.size(); j++) {
                expandableList.expandGroup(j, false);
            }
            expandableList.setGroupIndicator(null);
            // listeners
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {


                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {
                    // Returning true consumes the click, so groups stay expanded and cannot be
                    // collapsed by tapping.
                    return true;
                }
            });


            return;
        }
    }

    public void unregisterReceiverSafely(BroadcastReceiver receiver) {

        // A null receiver is skipped, and failures such as an unregistered receiver are printed
        // rather than thrown, so onPause always reaches super.onPause.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void releaseResources() {

        if (adapter != null) {
            // Clearing checkedIds drops all selections; results.clear below empties the list that
            // was passed to the adapter.
            adapter.checkedIds.clear();
            adapter = null;
        }
        if (expandableList != null) {

            expandableList = null;
        }

        if (results != null) {
            results.clear();
        }
        if (searchResult != null) {
            searchResult = null;
        }
        if (publishMenuItem != null) {
            publishMenuItem = null;
        }


    }
}
