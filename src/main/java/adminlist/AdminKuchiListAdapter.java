/*
 * Lists the admin's kuchis as flat, childless rows in the platform's two-line item layout, name
 * above details. setKuchis swaps in the list by reference and notifies; each bound row captures
 * its kuchi and passes it to the listener on click. The public handler lets a KuchiListUpdater be
 * posted so the swap happens on the main thread.
 */
package adminlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelrenia.citykomi.common.database.entities.Kuchi;

import java.util.ArrayList;
import java.util.List;

/** The kuchis the admin manages, one row each; a click chooses one. */
public class AdminKuchiListAdapter extends BaseExpandableListAdapter {

    public interface Listener {
        void onKuchiClicked(Kuchi kuchi);
    }

    /**
     * Main-thread handler for posting list updates prepared on other threads.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Listener listener;
    private List<Kuchi> kuchis = new ArrayList<>();

    public AdminKuchiListAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setKuchis(List<Kuchi> kuchis) {
        this.kuchis = kuchis;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return kuchis.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // No row has children; the expandable list only serves to show one row per kuchi.
        return 0;
    }

    @Override
    public Kuchi getGroup(int groupPosition) {
        return kuchis.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Row ids are the kuchi ids, which hasStableIds promises are tied to the kuchi and not to
        // its position.
        return kuchis.get(groupPosition).id;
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
        Kuchi kuchi = getGroup(groupPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(kuchi.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(kuchi.textDetails);
        // Rebound on every getGroupView, so a reused view always reports the kuchi it now shows.
        view.setOnClickListener(v -> listener.onKuchiClicked(kuchi));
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
