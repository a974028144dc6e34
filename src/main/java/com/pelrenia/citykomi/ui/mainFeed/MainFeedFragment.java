/*
 * Hosts the main feed: a RecyclerView backed by FeedAdapter with swipe-to-hide, pull-to-refresh
 * that calls viewModel.refresh, and a local broadcast receiver that stops the spinner and handles
 * share requests. Deleting a feed or message runs on CitykomiDatabase.databaseExecutor, keeps the
 * item in selectedFeed or selectedMessage, and shows an undo snackbar built with
 * UndoClickListener. onCreateView also decides from stored preferences whether to start the in-app
 * review flow. onResume checks the notification settings and times a notifications-off banner in
 * the adapter with three preference timestamps. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.pelrenia.citykomi.ui.mainFeed;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import broadcast.BroadcastActions;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.app.CitykomiApplication;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.ui.subscriptionDetails.SubscriptionDetailsActivity;

import sheets.FeedActionListener;
import sheets.OptionsSheet;

import feedlist.FeedActionSheet;
import feedlist.FeedAdapter;
import feedlist.SwipeToHideCallback;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import mainfeed.FeedObserver;
import mainfeed.MainFeedViewModel;
import mainfeed.UndoClickListener;

import model.Feed;
import model.FeedItem;
import model.Profile;
import model.Subscription;

import observer.NoMessagesObserver;

import review.ReviewFlowListener;

import utils.PreferencesManager;

import sharing.ShareHelper;

public class MainFeedFragment extends Fragment implements
    SwipeRefreshLayout.OnRefreshListener, FeedActionSheet.Listener, FeedAdapter.Listener,
        OptionsSheet.Listener, FeedActionListener.Listener {

    public final String logTag = getClass().getSimpleName();

    public static final int DEFAULT_CODE = 0;

    public FeedAdapter feedAdapter;
    public RecyclerView feedList;

    public BroadcastReceiver actionReceiver;

    public MainFeedViewModel viewModel;

    public SwipeRefreshLayout refreshLayout;

    /**
     * Set by onProfileSelected and read by the SHARE branch of actionReceiver; a share broadcast
     * is ignored until this is non-null.
     */
    public Profile selectedProfile;
    /**
     * Hold the last item passed to deletion, so the undo snackbar has something to restore.
     */
    public Subscription selectedMessage;
    public Feed selectedFeed;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment; onPause
     * drops everything posted to it.
     */
    public final Handler handler = new Handler();

    @Override
    public void showOptionsSheet(final Subscription message) {
        final OptionsSheet optionsSheet = new OptionsSheet();
        // The sheet reports its choices back to this fragment as its OptionsSheet.Listener.
        optionsSheet.listener = this;
        optionsSheet.message = message;
        optionsSheet.show(getParentFragmentManager(), "optionsSheet");
    }

    @Override
    public void onFeedSelected(final Feed feed) {
        // Stored even when null; the undo snackbar is shown in either case, but no deletion is
        // queued for null.
        selectedFeed = feed;
        if (feed != null) {
            // The delete runs on the shared database executor, so it may still be pending when the
            // snackbar appears below.
            CitykomiDatabase.databaseExecutor.execute(() -> viewModel.deleteFeed(feed));
        }
        showUndoSnackbar(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.title_mainfeed));
        // Scoped to this fragment, so each fragment instance gets its own view model.
        viewModel = new ViewModelProvider(this).get(MainFeedViewModel.class);

        View v = inflater.inflate(R.layout.fragment_main_feed,
                container,  false);

        feedAdapter = new FeedAdapter( this,
                this,
                    false);
        feedList = v.findViewById(R.id.kuchikomi_list);
        // False tells RecyclerView that adapter changes can change its size, so it measures itself
        // again on updates.
        feedList.setHasFixedSize(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        feedList.setLayoutManager(layoutManager);
        feedList.setAdapter(feedAdapter);

        final Resources resources = getContext().getResources();
        Drawable icon = resources.getDrawable(R.drawable.ic_baseline_visibility_off_24, null);
        // Wrapping and mutating before tinting keeps the white tint off other users of the same
        // drawable resource.
        icon = DrawableCompat.wrap(icon);
        icon.mutate().setTint(getResources().getColor(R.color.icon_white));

        final SwipeToHideCallback swipeToHideCallback = new SwipeToHideCallback(feedAdapter, icon,
                new ColorDrawable(ContextCompat.getColor(getContext(), R.color.color2)));

        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToHideCallback);

        // attach the swipe helper to the list, detaching it from any previous one
        itemTouchHelper.attachToRecyclerView(feedList);

        final TextView noMessagesText = v.findViewById(R.id.tv_no_messages);

        // Tied to the view lifecycle, so the observer detaches when the view is destroyed, even
        // though the fragment lives on.
        viewModel.messageData.observe(getViewLifecycleOwner(), new NoMessagesObserver(this, noMessagesText));

        refreshLayout = v.findViewById(R.id.kuchikomi_list_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.color2));
        // A pull gesture calls onRefresh; REFRESH_FINISHED in actionReceiver stops the spinner.
        refreshLayout.setOnRefreshListener(this);

        actionReceiver = new BroadcastReceiver() {

            public static final int DEFAULT_ACTION = 0;

            @Override
            public void onReceive(Context context, Intent intent) {
                final Bundle bundle = intent.getExtras();
                // Reads the action index from the broadcast extras, looks it up in
                // BroadcastActions.values().
                BroadcastActions action = BroadcastActions.values()[bundle.getInt("bundle_actions")];
                if (action != null) {
                    switch (action) {
                        case REFRESH_FINISHED:
                            // refreshLayout is null after onDestroyView, so this check covers a
                            // broadcast that arrives after the view is gone.
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            final FragmentActivity activity = getActivity();
                            // N_MR1 is API 25, the first level with ShortcutManager; the current
                            // dynamic shortcuts are republished on the database executor, with the
                            // activity captured here so the background task does not call
                            // getActivity later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
                                    activity != null) {
                                CitykomiDatabase.databaseExecutor.execute(() -> ShortcutManagerCompat.updateShortcuts(
                                        activity, ShortcutManagerCompat.getDynamicShortcuts(activity)));
                            }
                            break;
                        case SHARE:
                            try {
                                // A payload that is missing or not valid JSON ends up in the outer
                                // catch, and no share happens.
                                final JSONObject object = new JSONObject(bundle.getString(
                                        "bundle_payload"));
                                if (selectedProfile != null) {
                                    // Stays 0 when share_type is absent or is not an int.
                                    int shareType = 0;
                                    try {
                                        shareType = object.getInt("share_type");
                                    } catch (JSONException e) {
                                        e.getLocalizedMessage();
                                    }
                                    viewModel.handleShare(
                                            selectedProfile,
                                            shareType);
                                }
                            } catch (JSONException e) {
                                e.getLocalizedMessage();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // The same actionReceiver instance is passed again in onDestroyView, so the field must not
        // be replaced in between.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
            actionReceiver, new IntentFilter("com.citykomi."));

        final Group orphanGroup = v.findViewById(R.id.kuchikomi_list_orphan_group);
        // INVISIBLE keeps the group's layout space, unlike GONE; FeedObserver receives the group
        // along with the root view.
        orphanGroup.setVisibility(View.INVISIBLE);

        viewModel.feedData.observe(getViewLifecycleOwner(), new FeedObserver(
            this, v, orphanGroup));

        // ask for a review once enough messages were received and the user is older than a month
        boolean shouldRequestReview = false;
        // Example: flag 1 unset, 12 messages received, flag 2 set, and KEY_USER_SINCE two months
        // back gives a date one month ago that is after it, so the review is requested. A missing
        // key yields -1, which fails the checks and blocks the request.
        if (!PreferencesManager.instance.getFlag(1)) {
            final int received = PreferencesManager.instance.preferences.getInt("KEY_KUCHIKOMI_RECEIVED", -1);
            final boolean agreedToPush = PreferencesManager.instance.getFlag(2);
            if (received >= 10 && agreedToPush) {
                final long userSince = PreferencesManager.instance.preferences.getLong("KEY_USER_SINCE", -1L);
                if (userSince > 0L) {
                    final Date since = new Date(userSince);
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.MONTH, -1);
                    shouldRequestReview = calendar.getTime().after(since);
                }
            }
        }

        if (shouldRequestReview) {
            final android.app.Activity activity = getActivity();
            // Falls back to the activity itself if there is no application context.
            Context context = activity.getApplicationContext();
            if (context == null) {
                context = activity;
            }

            final ReviewManager manager = ReviewManagerFactory.create(context);
            // ReviewFlowListener receives the fragment and manager to handle the result of the
            // request.
            manager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(this, manager));
        }

        // Written on every view creation, whether or not a review was requested above.
        PreferencesManager.instance.editor.putBoolean(
                "KEY_DID_REQUEST_REVIEW", true).apply();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) {
            return;
        }

        final CitykomiApplication application =
                (CitykomiApplication) getActivity().getApplication();

        // Refreshes once and clears the application-wide flag, so later resumes do not refresh
        // again until something sets it again.
        if (application.wasNotSharing) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }

            viewModel.refresh();

            application.wasNotSharing = false;
        }

        final int apiVersion = Build.VERSION.SDK_INT;
        boolean push;

        // figure out push or not
        if (apiVersion >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager)application
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and later, notifications count as on only when enabled for the app and no
            // channel has IMPORTANCE_NONE; a single blocked channel makes push false.
            push = manager.areNotificationsEnabled();

            if (push) {
                for (NotificationChannel channel : manager
                        .getNotificationChannels()) {
                    if (channel.getImportance() == NotificationManager
                            .IMPORTANCE_NONE) {
                        push = false;
                        break;
                    }
                }
            }
        } else {
            // Before API 26 there are no channels, so only the app-level switch is checked.
            push = NotificationManagerCompat.from(application).areNotificationsEnabled();
        }

        PreferencesManager.instance.editor.putBoolean(
                "KEY_AGREED_TO_PUSH_NOTIFICATION", push).apply();

        if (push) {
            // apply() updates the in-memory preferences at once, so the reads below already see
            // these keys as removed and the banner timing starts over the next time notifications
            // go off.
            PreferencesManager.instance.editor.remove(
                "KEY_DID_IGNORE_NOTIFICATIONS_OFF").remove(
                    "KEY_FIRST_DISABLED_NOTIFICATIONS").remove(
                        "KEY_FIRST_DISPLAYED_NOTIFICATIONS_OFF").apply();
        }

        // Read before the write below, so on the resume that first records the disable time
        // firstDisabled is still null and the banner stays hidden.
        Date firstDisabled = null;
        long firstDisabledSystem = PreferencesManager.instance.preferences
                .getLong("KEY_FIRST_DISABLED_NOTIFICATIONS", -1L);
        if (firstDisabledSystem != -1) {
            firstDisabled = new Date(firstDisabledSystem);
        }

        if (!push && firstDisabled == null) {
            PreferencesManager.instance.editor.putLong(
                "KEY_FIRST_DISABLED_NOTIFICATIONS",
                new Date().getTime()).apply();
        }

        // Example: notifications first disabled on day 0; a resume on day 15 finds day 14 before
        // now, so shouldDisplay is true, while a resume on day 10 leaves it false.
        boolean shouldDisplay = firstDisabled != null;
        if (firstDisabled != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(firstDisabled);
            calendar.add(Calendar.DAY_OF_YEAR, 14);
            shouldDisplay = calendar.getTime().before(new Date());
        }

        Date firstDisplayed = null;
        long firstDisplayedSystem = PreferencesManager.instance.preferences
                .getLong("KEY_FIRST_DISPLAYED_NOTIFICATIONS_OFF", -1L);
        if (firstDisplayedSystem != -1) {
            firstDisplayed = new Date(firstDisplayedSystem);
        }

        // The banner may show until 14 days after it was first displayed; with nothing recorded
        // yet this stays true.
        boolean canStillDisplay = true;
        if(firstDisplayed != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(firstDisplayed);
            calendar.add(Calendar.DAY_OF_YEAR, 14);
            canStillDisplay = calendar.getTime().after(new Date());
        }

        if(PreferencesManager.instance.preferences.getBoolean(
            "KEY_DID_IGNORE_NOTIFICATIONS_OFF", false) || !shouldDisplay ||
                !canStillDisplay) {
            // The setter is only called when the banner is currently shown.
            if(feedAdapter.notificationsOffShown) {
                feedAdapter.setNotificationsOffShown(false);
            }
        } else {
            // The first display time is recorded once and not moved by later resumes.
            if (firstDisplayed == null) {
                PreferencesManager.instance.editor.putLong(
                    "KEY_FIRST_DISPLAYED_NOTIFICATIONS_OFF",
                            new Date().getTime()).apply();
            }

            // push is false whenever this branch is reached, because push true removed the
            // timestamps above and left shouldDisplay false.
            feedAdapter.setNotificationsOffShown(!push);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off by the REFRESH_FINISHED broadcast, not here.
        viewModel.refresh();
    }

    public final void setSelectedMessage(final Subscription message) {
        selectedMessage = message;
        // Same pattern as onFeedSelected: a null message still shows the snackbar but queues no
        // delete.
        if (message != null) {
            CitykomiDatabase.databaseExecutor.execute(() -> viewModel.deleteMessage(message));
        }
        showUndoSnackbar(false);
    }

    @Override
    public void onMessageAction(final Subscription message) {
        ShareHelper.share(this, message);
    }

    @Override
    public void onProfileSelected(final Profile profile) {
        selectedProfile = profile;
        // The premium flag is set on the database executor, so it may change after this method
        // returns.
        CitykomiDatabase.databaseExecutor.execute(() -> profile.kuchi.isPremium = PreferencesManager.instance.isPremium());
    }

    @Override
    public void onFeedItemClicked(final FeedItem feedItem) {
        // false is sent as EXTRA_SHOW_INFO, opening the details without that extra view.
        openSubscriptionDetails(feedItem.kuchiId, false);
    }

    @Override
    public void onMessageDeleteRequested(final Subscription m) {
        setSelectedMessage(m);
    }

    @Override
    public void onMessageHidden(final Subscription m) {
        // Runs on the calling thread and shows no undo snackbar, unlike deletion.
        viewModel.hideMessage(m);
    }

    public void openSubscriptionDetails(final long kuchiId,
        final boolean locate) {
        final Intent details = new Intent(
                getActivity(), SubscriptionDetailsActivity.class);
        // kuchiId and locate go to SubscriptionDetailsActivity as the KUCHI_ID and EXTRA_SHOW_INFO
        // extras.
        details.putExtra("KUCHI_ID",
                kuchiId);
        details.putExtra("EXTRA_SHOW_INFO",
                locate);
        startActivity(details);
    }

    @Override
    public void onDestroyView() {
        // Removing the listener and nulling the layout keeps refresh callbacks from reaching a
        // destroyed view.
        if(refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout = null;
        }
        // Must receive the same instance that onCreateView registered, and runs before
        // super.onDestroyView while getActivity is still available.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(actionReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // A null token matches everything, so all pending callbacks and messages of this handler
        // are dropped.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * isFeed picks the snackbar text and is passed to UndoClickListener so undo knows which kind
     * of item was deleted.
     */
    public final void showUndoSnackbar(final boolean isFeed) {
        // Anchored to refreshLayout, which onDestroyView sets to null.
        final Snackbar snackbar = Snackbar.make(refreshLayout, isFeed ? R.string.main_snackbar_cancel_delete_flag
                : R.string.main_snackbar_cancel_delete_msg, Snackbar.LENGTH_LONG);
        // The cancel action passes this fragment and isFeed to UndoClickListener.
        snackbar.setAction(R.string.cancel, new UndoClickListener(this, isFeed));
        snackbar.show();
    }
}
