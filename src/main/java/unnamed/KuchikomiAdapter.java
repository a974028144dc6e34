/*
 * Binds a KuchikomiList to list rows. Each row shows the title, date range text, details, thanks
 * count and an optional photo. Delete, edit and photo taps are passed to the activity as a
 * KuchikomiItemListener. Rows are recycled through a ViewHolder stored as the view tag, so every
 * visual property is set again on each bind. Items whose end date is before the current time are
 * dimmed and drawn on a separate background.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.citykomi.R;

import java.util.Date;

public class KuchikomiAdapter extends BaseAdapter {
    private final String logTag = getClass().getSimpleName();

    private LayoutInflater inflater;
    private Context context;
    private KuchikomiItemListener listener;
    private KuchikomiList kuchikomiList;


    /**
     * If the activity does not implement KuchikomiItemListener, the error is only logged and the
     * adapter is still built, with listener left null.
     */
    public KuchikomiAdapter(FragmentActivity activity, KuchikomiList list) {
        // The application context is used both for inflation and, later, for loading photos.
        inflater = LayoutInflater.from(activity.getApplicationContext());
        context = activity.getApplicationContext();
        try {
            listener = (KuchikomiItemListener) activity;
        } catch (Exception e) {
            Log.e(logTag, "your controller must implement KuchikomiItemListener");
            e.printStackTrace();
        }

        kuchikomiList = list;
    }

    public interface KuchikomiItemListener {
        void onDeleteClick(AdminKuchikomi kuchikomi);

        void onEditClick(AdminKuchikomi kuchikomi);

        void onPhotoClick(AdminKuchikomi kuchikomi);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.kuchi_kuchikomi_list_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.kuchikomi_list_item_title);
            holder.logoView = (ImageView) convertView.findViewById(R.id.kuchikomi_list_kuchi_item_logo);
            holder.validityView = (TextView) convertView.findViewById(R.id.kuchikomi_list_item_validity);
            holder.thanksView = (TextView) convertView.findViewById(R.id.kuchikomi_list_item_nb_thanks);
            holder.photoView = (ImageView) convertView.findViewById(R.id.kuchikomi_list_item_photo);
            holder.textView = (TextView) convertView.findViewById(R.id.kuchikomi_list_item_text);
            holder.deleteButton = (Button) convertView.findViewById(R.id.kuchikomi_list_item_button_delete);
            holder.editButton = (Button) convertView.findViewById(R.id.kuchikomi_list_item_button_edit);
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.kuchikomi_list_item_layout);
            holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.kuchikomi_list_item_photo_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The logo is hidden on every bind, whatever the item.
        holder.logoView.setVisibility(View.GONE);

        holder.deleteButton.setText(R.string.delete);

        holder.titleView.setText(kuchikomiList.getItem(position).getTitle());
        holder.titleView.setTypeface(FontCache.getTypeface(FontCache.FontType.terminal_dosis_bold));
        holder.validityView.setText(kuchikomiList.getItem(position).getDateRangeText());
        holder.validityView.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        holder.textView.setText(kuchikomiList.getItem(position).getDetails());
        holder.textView.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        // The thanks view shows the item's getThanksCount value.
        holder.thanksView.setText(String.valueOf(kuchikomiList.getItem(position).getThanksCount()));
        holder.thanksView.setTypeface(FontCache.getTypeface(FontCache.FontType.terminal_dosis_semi_bold));

        holder.deleteButton.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        // The click listeners are created again on each bind and capture the current position, so
        // a recycled row reports the item it now shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(kuchikomiList.getItem(position));
            }
        });

        holder.editButton.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEditClick(kuchikomiList.getItem(position));
            }
        });

        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPhotoClick(kuchikomiList.getItem(position));
            }
        });

        // When the path is empty, the photo area is hidden and the bitmap is cleared, so a
        // recycled row does not keep the previous item's photo.
        String photoPath = kuchikomiList.getItem(position).getPhotoPath();
        if (!photoPath.equals("")) {
            holder.photoLayout.setVisibility(View.VISIBLE);
            holder.photoView.setImageBitmap(ImageUtils.loadBitmapFromInternal(context, photoPath));
        } else {
            holder.photoLayout.setVisibility(View.GONE);
            holder.photoView.setImageBitmap(null);
        }

        // The comparison uses the time of binding, so an item can switch to the expired look on a
        // later redraw. Both branches set every alpha, which undoes the dimming on recycled rows.
        if (kuchikomiList.getItem(position).getEndDate().before(new Date())) {
            holder.rowLayout.setBackgroundResource(R.color.kuchikomi_admin_expired_background);
            holder.photoView.setAlpha(0.5f);
            holder.logoView.setAlpha(0.5f);
            holder.deleteButton.setAlpha(0.5f);
            holder.editButton.setAlpha(0.5f);
            holder.validityView.setAlpha(0.5f);
            holder.textView.setAlpha(0.5f);
            holder.thanksView.setAlpha(0.5f);
            holder.titleView.setAlpha(0.5f);
        } else {
            holder.rowLayout.setBackgroundResource(R.color.kuchikomi_valid_background);
            holder.photoView.setAlpha(1f);
            holder.logoView.setAlpha(1f);
            holder.deleteButton.setAlpha(1f);
            holder.editButton.setAlpha(1f);
            holder.validityView.setAlpha(1f);
            holder.textView.setAlpha(1f);
            holder.thanksView.setAlpha(1f);
            holder.titleView.setAlpha(1f);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return kuchikomiList.size();
    }

    @Override
    public Object getItem(int position) {
        return kuchikomiList.getItem(position);
    }

    /**
     * Uses the item's row id as the stable id rather than its position.
     */
    @Override
    public long getItemId(int position) {
        return kuchikomiList.getItem(position).getRowId();
    }

    /**
     * Caches the row's views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        public LinearLayout rowLayout;
        public ImageView logoView;
        public TextView titleView;
        public TextView validityView;
        public TextView thanksView;
        public ImageView photoView;
        public LinearLayout photoLayout;
        public TextView textView;
        public Button deleteButton;
        public Button editButton;

        ViewHolder() {
        }
    }
}
