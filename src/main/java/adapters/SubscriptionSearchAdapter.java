/*
 * Shows search results as a flat list of group rows without children, each with a name, a group
 * name and a check box. A row click flips the item's subscribed flag in place, updates the box and
 * reports the item's id to the listener; disabled items show checked and ignore clicks. The list
 * given to setItems is held by reference, so later changes the caller makes to it show after the
 * next notify.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrenia.citykomi.R;

import java.util.ArrayList;
import java.util.List;

import model.SubscriptionItem;

/** The search results, one row each: a click selects or deselects a kuchi not yet subscribed. */
public class SubscriptionSearchAdapter extends BaseExpandableListAdapter {

    public interface SelectionListener {
        /** The selection of the item with this id changed (-1: of all items). */
        void updateMarkerColors(long id);
    }

    private final Context context;
    private final SelectionListener listener;
    private List<SubscriptionItem> items = new ArrayList<>();

    public SubscriptionSearchAdapter(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<SubscriptionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Results have no children, so every result is a plain row.
        return 0;
    }

    @Override
    public SubscriptionItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the items' own, which hasStableIds promises stay tied to the item across
        // reorderings.
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.listview_item_search, parent, false);
        SubscriptionItem item = getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.search_item_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.search_item_group)).setText(item.groupName);
        CheckBox check = view.findViewById(R.id.search_item_check);
        // A disabled item always shows checked and greyed out, whatever its subscribed flag.
        check.setChecked(item.isSubscribed() || item.isDisabled());
        check.setEnabled(!item.isDisabled());
        // The listener captures this bind's item and check box; a reused view gets a new listener
        // on its next bind, replacing this one.
        view.setOnClickListener(v -> {
            if (!item.isDisabled()) {
                // The flag is flipped on the shared item itself, so anyone holding the list sees
                // the change.
                item.setSubscribed(!item.isSubscribed());
                check.setChecked(item.isSubscribed());
                listener.updateMarkerColors(item.getId());
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
