/*
 * Holds the feed's two Room-backed lists and the actions on them. Hiding is queued on the database
 * executor; the deletes run on the caller's thread and keep the removed row so that undoDelete can
 * put it back. refresh either syncs or, before registration, broadcasts REFRESH_FINISHED at once.
 */
package mainfeed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Kuchikomi;

import java.util.List;

import broadcast.BroadcastActions;
import model.Feed;
import model.Profile;
import model.Subscription;
import sharing.ShareHelper;
import sync.SyncManager;
import utils.PreferencesManager;

/** The feed's data: the visible messages and reports, their removal with undo, refresh and share. */
public class MainFeedViewModel extends AndroidViewModel {
    public final LiveData<List<Subscription>> messageData;
    /**
     * Both lists are created once from the DAOs and are not replaced during this view model's
     * life.
     */
    public final LiveData<List<Feed>> feedData;

    /** The last message and report deleted, until undone (used on the database executor only). */
    private Kuchikomi deletedMessage;
    private Feed deletedFeed;

    public MainFeedViewModel(@NonNull Application application) {
        super(application);
        CitykomiDatabase db = CitykomiDatabase.getInstance(application);
        messageData = db.getKuchikomiDao().getFeed();
        feedData = db.getFlagDao().getVisible();
    }

    /** Syncs with the service; REFRESH_FINISHED stops the spinner (at once before registration). */
    public void refresh() {
        final Application app = getApplication();
        CitykomiDatabase.databaseExecutor.execute(() -> {
            if (PreferencesManager.instance.getAppId() == null) {
                // Without an app id there is nothing to sync with, and the broadcast lets
                // listeners stop waiting.
                BroadcastActions.REFRESH_FINISHED.send(app, null);
            } else {
                SyncManager.getInstance().sync(app);
            }
        });
    }

    /**
     * Hiding only clears the visible flag; the row stays in the database, unlike deleteMessage.
     */
    public void hideMessage(Subscription message) {
        // The id is read before queueing, so the task does not hold the Subscription.
        final long id = message.post.id;
        CitykomiDatabase.databaseExecutor.execute(() -> db().getKuchikomiDao().setVisible(id, false));
    }

    /** Deletes a message, kept for undo (runs on the database executor). */
    public void deleteMessage(Subscription message) {
        deletedMessage = message.post;
        // The DAO is called directly, so the caller must already be off the main thread.
        db().getKuchikomiDao().deleteById(message.post.id);
    }

    /** Deletes a report, kept for undo (runs on the database executor). */
    public void deleteFeed(Feed feed) {
        deletedFeed = feed;
        db().getFlagDao().deleteById(feed.id);
    }

    /** Puts back the last deleted report (isFeed) or message, once (on the database executor, after its delete). */
    public void undoDelete(boolean isFeed) {
        CitykomiDatabase.databaseExecutor.execute(() -> {
            // Each slot is cleared after its insert, so a second undo of the same kind does
            // nothing.
            if (isFeed && deletedFeed != null) {
                db().getFlagDao().insert(deletedFeed);
                deletedFeed = null;
            } else if (!isFeed && deletedMessage != null) {
                db().getKuchikomiDao().insert(deletedMessage);
                deletedMessage = null;
            }
        });
    }

    public void handleShare(Profile profile, int shareType) {
        ShareHelper.send(profile, shareType);
    }

    /**
     * Looks up the shared database each time rather than holding it in a field.
     */
    private CitykomiDatabase db() {
        return CitykomiDatabase.getInstance(getApplication());
    }
}
