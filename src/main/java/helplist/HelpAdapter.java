/*
 * Feeds an expandable list whose groups are the strings in groups and whose children come from the
 * list at the same index in children. Each child pairs a text with an optional URL. A click on the
 * child's link reports the URL to the Listener. Both lists are public and filled by the caller;
 * every group index needs a matching entry in children.
 */
package helplist;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelrenia.citykomi.R;

import java.util.ArrayList;
import java.util.List;

/** The help list: a question per group, its answer as child; an answer with a link opens it. */
public class HelpAdapter extends BaseExpandableListAdapter {

    public interface Listener {
        /**
         * Receives the URL of the link the user tapped.
         */
        void openUrl(String url);
    }

    private final LayoutInflater inflater;
    private final Listener listener;
    public List<String> groups = new ArrayList<>();
    /**
     * Kept parallel with groups by index; each Pair holds the shown text first and the URL second.
     */
    public List<List<Pair<String, String>>> children = new ArrayList<>();

    public HelpAdapter(Context context, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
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
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Pair<String, String> getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds below relies on the lists not being reordered
        // while shown.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since only the child position is used.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group and child views are recycled when the list passes one back, otherwise inflated
        // without attaching.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.help_list_group, parent, false);
        ((TextView) view.findViewById(R.id.help_group_title)).setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.help_list_child, parent, false);
        final Pair<String, String> child = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.help_child_text)).setText(child.first);
        TextView link = view.findViewById(R.id.help_child_link);
        // A null or empty URL means no link.
        boolean hasLink = child.second != null && !child.second.isEmpty();
        // Visibility and listener are set on every bind, so a recycled view never keeps the link
        // or URL of an earlier child.
        link.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        // The lambda captures this child's pair, so a tap opens the URL of the row as bound now.
        link.setOnClickListener(hasLink ? v -> listener.openUrl(child.second) : null);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
