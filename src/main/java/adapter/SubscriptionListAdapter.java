/*
 * Feeds an expandable list with items grouped by their group name, built either from subscribed
 * feed items or from broadcasters to choose. Both setters bucket their input into an
 * insertion-ordered map and hand it to one routine that refills the group and child lists in place
 * and notifies the view. Child rows then bind by the child's runtime type: feed items get an open
 * action and a visible delete button, broadcasters a choose action with the delete button hidden.
 * Clicks go to the listener given at construction.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelrenia.citykomi.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.Broadcaster;
import model.FeedItem;

/**
 * Kuchis grouped by their group's name: the subscribed kuchis (FeedItem: open, delete) or kuchis to
 * choose from (Broadcaster: choose).
 */
public class SubscriptionListAdapter extends BaseExpandableListAdapter {

    /**
     * Callbacks for row clicks: the first two come only from feed item rows, the third only from
     * broadcaster rows.
     */
    public interface SubscriptionListListener {
        void openSubscriptionDetails(FeedItem feedItem);

        void confirmSubscriptionDelete(FeedItem feedItem);

        void onBroadcasterClicked(Broadcaster broadcaster);
    }

    /** Posts list updates on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final SubscriptionListListener listener;
    private final List<String> groups = new ArrayList<>();
    /**
     * Parallel to groups: the list at index i holds the FeedItem or Broadcaster children of the
     * group name at index i.
     */
    private final List<List<Object>> children = new ArrayList<>();

    public SubscriptionListAdapter(Context context, SubscriptionListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setSubscriptions(List<FeedItem> items) {
        // Groups keep the order in which their names first appear; items A (group X), B (no
        // group), C (group X) give groups X and then the empty name, with children [A, C] and [B].
        Map<String, List<Object>> byGroup = new LinkedHashMap<>();
        for (FeedItem item : items) {
            byGroup.computeIfAbsent(item.groupName == null ? "" : item.groupName, g -> new ArrayList<>()).add(item);
        }
        setGroups(byGroup);
    }

    public void setBroadcasters(List<Broadcaster> items) {
        Map<String, List<Object>> byGroup = new LinkedHashMap<>();
        for (Broadcaster item : items) {
            byGroup.computeIfAbsent(item.groupName == null ? "" : item.groupName, g -> new ArrayList<>()).add(item);
        }
        setGroups(byGroup);
    }

    /**
     * Clears and refills the existing lists rather than replacing them, so the two stay the same
     * length and aligned by index.
     */
    private void setGroups(Map<String, List<Object>> byGroup) {
        groups.clear();
        children.clear();
        groups.addAll(byGroup.keySet());
        children.addAll(byGroup.values());
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so a group's id changes when a group before it appears or
        // disappears.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the item's own id, or from its kuchi's id for a broadcaster; any
        // child that is not a FeedItem is cast to Broadcaster.
        Object child = getChild(groupPosition, childPosition);
        return child instanceof FeedItem ? ((FeedItem) child).id : ((Broadcaster) child).kuchi.id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.subscription_list_group, parent, false);
        ((TextView) v.findViewById(R.id.subscription_group_name)).setText(groups.get(groupPosition));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.subscription_list_child, parent, false);
        Object child = getChild(groupPosition, childPosition);
        TextView name = v.findViewById(R.id.subscription_child_name);
        // Views are reused across both kinds of child, so each branch sets the delete button's
        // visibility itself.
        View delete = v.findViewById(R.id.subscription_child_delete);
        if (child instanceof FeedItem) {
            FeedItem item = (FeedItem) child;
            name.setText(item.name);
            name.setOnClickListener(b -> listener.openSubscriptionDetails(item));
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(b -> listener.confirmSubscriptionDelete(item));
        } else {
            Broadcaster broadcaster = (Broadcaster) child;
            name.setText(broadcaster.kuchi.name);
            name.setOnClickListener(b -> listener.onBroadcasterClicked(broadcaster));
            delete.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
