/*
 * Feeds an ExpandableListView with one group row per KuchiGroup and one child row per Kuchi in
 * that group, inflating or reusing rows through view holders. The listener set by the constructor
 * decides every child row: with kuchiListener set, getChildView hands over to getKuchiView;
 * otherwise it builds a search row with a checkbox and a details overlay. The groups list is
 * shared by all getters and is replaced either through setGroups, which goes through the main
 * handler, or through setKuchiGroups, which acts at once. Positions double as ids, since
 * hasStableIds returns false.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelrenia.citykomi.R;

import java.util.List;

/**
 * Expandable list of KuchiGroup rows whose children are PhotoKuchi items. Checkbox state is kept
 * by kuchi id in checkedIds, not in the recycled views. Built with the two-argument constructor it
 * is the "my kuchis" list instead: each child shows a subscribed kuchi, whose details or
 * kuchikomis open through KuchiListener.
 */
public class KuchiListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<KuchiGroup> groups;
    /**
     * Keyed by kuchi id cast to int. A checked box puts true and an unchecked one deletes the key,
     * while binding can add false entries, so a caller should read the values rather than count
     * the keys.
     */
    public SparseBooleanArray checkedIds = new SparseBooleanArray();
    private ChildActionListener listener;
    private KuchiListener kuchiListener;

    /**
     * Created on the thread that builds the adapter and bound to that thread's Looper; setGroups
     * relies on it to run the swap on that thread.
     */
    private final Handler mainHandler = new Handler();
    private final RequestManager requestManager;

    /**
     * The "my kuchis" list: the context must implement KuchiListener.
     */
    public KuchiListAdapter(Context context, List<KuchiGroup> groups) {
        this.context = context;
        this.groups = groups;
        // The cast throws ClassCastException at construction if the context does not implement
        // KuchiListener. A non-null kuchiListener is what switches getChildView to getKuchiView.
        this.kuchiListener = (KuchiListener) context;
        this.requestManager = null;
    }

    public KuchiListAdapter(Context context, List<KuchiGroup> groups, RequestManager requestManager) {
        this.context = context;
        this.groups = groups;
        // Leaves kuchiListener null, so child rows use the search layout; the context must
        // implement ChildActionListener or the cast throws.
        this.listener = (ChildActionListener)context;
        this.requestManager = requestManager;
    }

    public void setGroups(final List<KuchiGroup> groups) {
        // The swap and notifyDataSetChanged both run later on the handler's thread, not on the
        // caller's; until then the list keeps showing the old groups.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                KuchiListAdapter.this.groups = groups;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Called on the UI thread: the list shows the new groups at once.
     */
    public void setKuchiGroups(List<KuchiGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getKuchis().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getKuchis().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; with hasStableIds false the list does not rely on them to track
        // rows across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {

        final GroupViewHolder holder;

        // Inflated with a null parent, so the XML root's layout params are not applied; the holder
        // is stored as the tag for reuse.
        if (convertView == null) {
            holder = new GroupViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.komi_kuchi_list_group, null);
            holder.header = (TextView) convertView.findViewById(R.id.kuchi_group_header);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (!groups.get(groupPosition).getKuchis().isEmpty()) {
        }

        KuchiGroup group = groups.get(groupPosition);
        holder.header.setText(group.getName());
        holder.header.setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));
        return  convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup viewGroup) {

        // Mode switch: the "my kuchis" list never reaches the holder code below.
        if (kuchiListener != null) {
            return getKuchiView(groupPosition, childPosition, convertView, viewGroup);
        }

        final ChildViewHolder holder;

        if (convertView == null) {
            holder = new ChildViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.komi_kuchi_search_list_child, viewGroup, false);
            holder.header = (TextView) convertView.findViewById(R.id.kuchi_child_header);
            holder.logo = (ImageView) convertView.findViewById(R.id.kuchi_child_logo);
            holder.group = (TextView) convertView.findViewById(R.id.kuchi_child_group);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.kuchi_search_checkbox);
            holder.details = (TextView) convertView.findViewById(R.id.kuchi_child_details);
            holder.detailsText = (TextView) convertView.findViewById(R.id.kuchi_details_text);
            holder.overlay = (LinearLayout) convertView.findViewById(R.id.kuchi_transparent_overlay);
            holder.detailsCross = (TextView) convertView.findViewById(R.id.kuchi_details_cross);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.kuchi_search_checkbox);
        }

        if (!groups.get(groupPosition).getKuchis().isEmpty()) {
            // In this mode the group's elements must be PhotoKuchi or the cast throws;
            // getKuchiView needs only Kuchi.
            final PhotoKuchi kuchi = (PhotoKuchi)groups.get(groupPosition).getKuchis().get(childPosition);
            holder.header.setText(kuchi.getName());
            holder.group.setText(kuchi.getGroupName());
            holder.checkbox.setTag(kuchi.getId());
            // Detach the old listener first: a recycled row still carries the listener of the
            // kuchi it showed before, and setChecked below would otherwise write that kuchi's id.
            holder.checkbox.setOnCheckedChangeListener(null);
            // SparseBooleanArray.get returns false for a missing key, so this only records false
            // for ids not yet checked and leaves a true entry alone. Example: unseen id 7 gets
            // 7=false and the box shows unchecked.
            if(!checkedIds.get((int)kuchi.getId())){
                checkedIds.put((int)kuchi.getId(), false);
            }
            holder.checkbox.setChecked(checkedIds.get((int)kuchi.getId()));


            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checking stores true; unchecking removes the key rather than storing false.
                    if (isChecked){
                        checkedIds.put((int)kuchi.getId(), true);
                    }else if (!isChecked){
                        checkedIds.delete((int)kuchi.getId());
                    }
                }
            });
            // The Glide request is bound to the list view's lifecycle; loading into the reused
            // logo view replaces any request still pending for the row's previous kuchi.
            Glide
                    .with(viewGroup)
                    .asBitmap()
                    .load(kuchi.getLogoBytes())
                    .into(holder.logo);
            holder.header.setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));

            // Hide the details overlay
            holder.overlay.setVisibility(View.INVISIBLE);

            // The overlay flag lives in the PhotoKuchi, not in the view, so a recycled row is
            // first reset to hidden and reopened only for a kuchi whose details were left shown.
            if(kuchi.isDetailsShown()) {
                showDetails(holder, kuchi);
            }

            final ChildViewHolder viewHolder = holder;

            holder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before showing, so the overlay comes back when the row
                    // scrolls away and is rebound.
                    kuchi.setDetailsShown(true);
                    showDetails(viewHolder, kuchi);
                }
            });
        }
        return convertView;
    }

    /**
     * A row of the "my kuchis" list: the kuchi's logo and name, a part opening its details and one
     * opening its kuchikomis. The logo file is read afresh, as the sync rewrites it in place.
     */
    private View getKuchiView(int groupPosition, int childPosition, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.komi_kuchi_list_child, viewGroup, false);
        }
        // Reused rows carry no holder, so each view is looked up again on every bind, and the
        // click listeners are replaced each time to capture this row's kuchi.
        final Kuchi kuchi = groups.get(groupPosition).getKuchis().get(childPosition);
        TextView header = (TextView) convertView.findViewById(R.id.kuchi_child_header);
        ImageView logo = (ImageView) convertView.findViewById(R.id.kuchi_child_logo);
        header.setText(kuchi.getName());
        header.setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));
        if (kuchi.getPhotoPath() != null) {
            Glide.with(viewGroup)
                    .load(context.getFileStreamPath(kuchi.getPhotoPath()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(logo);
        } else {
            // Clearing cancels any load from the row's previous kuchi and empties the image, so a
            // reused row shows no stale logo.
            Glide.with(viewGroup).clear(logo);
        }
        convertView.findViewById(R.id.kuchi_child_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kuchiListener.openKuchiDetails(kuchi);
            }
        });
        convertView.findViewById(R.id.kuchi_child_kuchikomis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kuchiListener.openKuchikomiList(kuchi);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, in both modes.
        return true;
    }

    public void showDetails(final ChildViewHolder holder, final PhotoKuchi kuchi) {

        holder.detailsText.setText(kuchi.getDetails());

        holder.overlay.setVisibility(View.VISIBLE);

        // Actions when clicking on cross to hide details
        holder.detailsCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden with GONE here but reset to INVISIBLE on each bind. The cross's listener
                // is removed, so only the next showDetails sets it again.
                holder.overlay.setVisibility(View.GONE);
                holder.detailsCross.setOnClickListener(null);
                kuchi.setDetailsShown(false);
            }
        });
    }

    class GroupViewHolder {
        public TextView header;
    }
    class ChildViewHolder {
        public TextView header;
        public ImageView logo;
        public TextView group;
        public CheckBox checkbox;
        public TextView details;
        public TextView detailsText;
        public LinearLayout overlay;
        public TextView detailsCross;
    }

    public interface ChildActionListener extends FragmentListOperations {

        void updateContent();
    }

    /**
     * The host of the "my kuchis" list.
     */
    public interface KuchiListener extends FragmentListOperations {

        void openKuchiDetails(Kuchi kuchi);

        void openKuchikomiList(Kuchi kuchi);

        void closeScreen();
    }
}
