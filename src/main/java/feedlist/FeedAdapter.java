/*
 * One RecyclerView adapter lays out three kinds of card in a fixed order: an optional banner at
 * position 0, then the flags, then the messages. Every position maps back to its list by
 * subtracting what comes before it. So getItemCount, getItemViewType, getMessage and the flag
 * lookup in onBindViewHolder must agree on that order. The setters replace a list and rebind
 * everything; hide removes one message with an animation and tells the listener.
 */
package feedlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.ui.fullScreen.FullScreenActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Feed;
import model.FeedItem;
import model.KuchikomiContent;
import model.Profile;
import model.Subscription;
import utils.PreferencesManager;

/**
 * The cards of a feed: the notifications-off banner (while shown), the reports (flags), then the
 * messages with their kuchi, date, text, image or document, share and options. A message's image
 * or document opens full screen. In details mode (one kuchi's messages) the options are hidden.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.Holder> {

    /** What the cards ask of the screen. */
    public interface Listener {
        /** Delete a report. */
        void onFeedSelected(Feed feed);
        /** Share a message: keeps it for the share broadcast. */
        void onProfileSelected(Profile profile);
        /** Open a message's kuchi. */
        void onFeedItemClicked(FeedItem feedItem);
        /**
         * Opens the options for a message; the button is hidden in details mode.
         */
        void showOptionsSheet(Subscription message);
        /** Share a message: asks for the kind of share. */
        void onMessageAction(Subscription message);
        /**
         * Called after a swiped message has left the adapter's list.
         */
        void onMessageHidden(Subscription message);
    }

    /**
     * View types, picked from the position by getItemViewType.
     */
    private static final int BANNER = 0, FLAG = 1, MESSAGE = 2;

    private final Listener listener;
    private final FeedActionSheet.Listener flagListener;
    private final boolean detailsMode;
    /**
     * Public, but setting it directly does not redraw; setNotificationsOffShown also notifies the
     * adapter.
     */
    public boolean notificationsOffShown;
    private List<Feed> flags = new ArrayList<>();
    private List<Subscription> messages = new ArrayList<>();

    /**
     * flagListener may be null, which hides the delete button on flag cards; detailsMode hides the
     * message options.
     */
    public FeedAdapter(Listener listener, FeedActionSheet.Listener flagListener, boolean detailsMode) {
        this.listener = listener;
        this.flagListener = flagListener;
        this.detailsMode = detailsMode;
    }

    public void setNotificationsOffShown(boolean shown) {
        notificationsOffShown = shown;
        notifyDataSetChanged();
    }

    public void setFlags(List<Feed> flags) {
        // A null list becomes an empty one, so the size arithmetic never meets null.
        this.flags = flags == null ? new ArrayList<>() : flags;
        notifyDataSetChanged();
    }

    public void setMessages(List<Subscription> messages) {
        this.messages = messages == null ? new ArrayList<>() : messages;
        notifyDataSetChanged();
    }

    /** The message at a position, or null for the banner and reports. */
    public Subscription getMessage(int position) {
        // Example: with the banner, two flags and three messages, position 3 gives 3 - 1 - 2 = 0,
        // the first message. Position 2 gives -1, so null, which marks a flag.
        int index = position - (notificationsOffShown ? 1 : 0) - flags.size();
        return index >= 0 && index < messages.size() ? messages.get(index) : null;
    }

    /** Hides the message at a position (swiped away). */
    public void hide(int position) {
        Subscription message = getMessage(position);
        if (message != null) {
            // The list is copied before removing, so the list handed to setMessages is left
            // unchanged.
            messages = new ArrayList<>(messages);
            messages.remove(message);
            // notifyItemRemoved updates just this row, so the rows below move up without a full
            // rebind; the listener hears of it afterwards.
            notifyItemRemoved(position);
            listener.onMessageHidden(message);
        }
    }

    @Override
    public int getItemCount() {
        // The banner, two flags and three messages make 6 positions.
        return (notificationsOffShown ? 1 : 0) + flags.size() + messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, because getMessage(0) would give a negative index and position 0 would be
        // taken as a flag.
        if (notificationsOffShown && position == 0) return BANNER;
        return getMessage(position) == null ? FLAG : MESSAGE;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == BANNER ? R.layout.feed_item_notifications_off
                : viewType == FLAG ? R.layout.feed_item_flag : R.layout.feed_item_message;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        View v = holder.itemView;
        Context context = v.getContext();
        int type = getItemViewType(position);
        if (type == BANNER) {
            // Opens the system notification settings for this app's package.
            v.findViewById(R.id.feed_notifications_off_text).setOnClickListener(b -> context.startActivity(
                    new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())));
            v.findViewById(R.id.feed_notifications_off_ignore).setOnClickListener(b -> {
                // Records the choice in preferences, then hides the banner in this adapter.
                PreferencesManager.instance.editor.putBoolean("KEY_DID_IGNORE_NOTIFICATIONS_OFF", true).apply();
                setNotificationsOffShown(false);
            });
        } else if (type == FLAG) {
            // Flags follow the banner, so only the banner's slot is subtracted: with the banner,
            // position 1 is flag 0.
            Feed feed = flags.get(position - (notificationsOffShown ? 1 : 0));
            ((TextView) v.findViewById(R.id.feed_flag_description)).setText(feed.description);
            TextView answer = v.findViewById(R.id.feed_flag_answer);
            answer.setText(feed.answerText);
            // Hidden when answerText is null, so a recycled card shows no stale answer.
            answer.setVisibility(feed.answerText == null ? View.GONE : View.VISIBLE);
            View delete = v.findViewById(R.id.feed_flag_delete);
            // Without a flagListener the delete button is hidden, so its click handler never runs.
            delete.setVisibility(flagListener == null ? View.GONE : View.VISIBLE);
            delete.setOnClickListener(b -> flagListener.onFeedSelected(feed));
        } else {
            bindMessage(v, getMessage(position));
        }
    }

    private void bindMessage(View v, Subscription message) {
        Context context = v.getContext();
        KuchikomiContent content = message.post.getKuchikomi();
        ImageView logo = v.findViewById(R.id.feed_message_logo);
        // Reset to the default first, because the holder may be recycled from a card with another
        // logo.
        logo.setImageResource(R.drawable.kuchi_default_logo);
        if (message.kuchi != null && message.kuchi.logoBase64 != null && !message.kuchi.logoBase64.isEmpty()) {
            try {
                byte[] bytes = Base64.decode(message.kuchi.logoBase64, Base64.DEFAULT);
                logo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (IllegalArgumentException e) {
                logo.setImageResource(R.drawable.kuchi_default_logo);
            }
        }
        ((TextView) v.findViewById(R.id.feed_message_kuchi)).setText(message.kuchi == null ? "" : message.kuchi.name);
        ((TextView) v.findViewById(R.id.feed_message_date)).setText(message.post.startAt == null ? ""
                : DateFormat.getDateInstance().format(new Date(message.post.startAt * 1000)));
        ((TextView) v.findViewById(R.id.feed_message_title)).setText(content.getTitle());
        ((TextView) v.findViewById(R.id.feed_message_body)).setText(content.getBody());
        View header = v.findViewById(R.id.feed_message_header);
        header.setOnClickListener(b -> {
            // When a message has no kuchi, taps on its header do nothing.
            if (message.kuchi != null) listener.onFeedItemClicked(FeedItem.of(message.kuchi));
        });
        // type 2: the message's image (stored by the sync), type 3: a document
        ImageView image = v.findViewById(R.id.feed_message_image);
        // Type 2 reads the bitmap by name from the app's internal files directory. Other types set
        // null, which clears a recycled image.
        image.setImageBitmap(content.getType() == 2
                ? BitmapFactory.decodeFile(context.getFileStreamPath(content.getImageFileName()).getPath()) : null);
        image.setVisibility(content.getType() == 2 ? View.VISIBLE : View.GONE);
        View document = v.findViewById(R.id.feed_message_document);
        document.setVisibility(content.getType() == 3 ? View.VISIBLE : View.GONE);
        // Image and document share one handler, which passes the message id and an EXTRA_MODE of 1
        // for type 2 and 3 otherwise.
        View.OnClickListener fullScreen = b -> context.startActivity(new Intent(context, FullScreenActivity.class)
                .putExtra("EXTRA_ID", message.post.id).putExtra("EXTRA_MODE", content.getType() == 2 ? 1 : 3));
        image.setOnClickListener(fullScreen);
        document.setOnClickListener(fullScreen);
        View share = v.findViewById(R.id.feed_message_share);
        // Shown when the message's kuchi allows sharing, and also when no kuchi is attached.
        share.setVisibility(message.kuchi == null || message.kuchi.allowSharing ? View.VISIBLE : View.GONE);
        share.setOnClickListener(b -> {
            // The message, passed as the Profile, is kept first, so the share that follows the
            // chosen kind finds it.
            listener.onProfileSelected(message);
            listener.onMessageAction(message);
        });
        View options = v.findViewById(R.id.feed_message_options);
        // Hidden in details mode, where the screen shows one kuchi's messages.
        options.setVisibility(detailsMode ? View.GONE : View.VISIBLE);
        options.setOnClickListener(b -> listener.showOptionsSheet(message));
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
