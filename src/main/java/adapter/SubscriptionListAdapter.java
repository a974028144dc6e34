package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import model.Broadcaster;
import model.FeedItem;

/** A list of kuchis, one row each; a click on a row chooses its kuchi. */
public class SubscriptionListAdapter extends BaseExpandableListAdapter {

    public interface SubscriptionListListener {
        void onItemSelected(FeedItem item);

        void onItemToggled(FeedItem item);

        void onKuchiChosen(Broadcaster chosen);
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SubscriptionListListener listener;
    private List<Broadcaster> broadcasters = new ArrayList<>();

    public SubscriptionListAdapter(Context context, SubscriptionListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setBroadcasters(List<Broadcaster> broadcasters) {
        this.broadcasters = broadcasters;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return broadcasters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Broadcaster getGroup(int groupPosition) {
        return broadcasters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return broadcasters.get(groupPosition).kuchi.id;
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
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Broadcaster broadcaster = getGroup(groupPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(broadcaster.kuchi.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(broadcaster.kuchi.address);
        view.setOnClickListener(v -> listener.onKuchiChosen(broadcaster));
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
