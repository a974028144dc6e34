/*
 * Shows a list of Kuchi rows in a RecyclerView, each with its name and a logo decoded from Base64,
 * and turns a tap on a row into a Subscription handed to the callback. setKuchis replaces the
 * whole list and redraws every row, and onBindViewHolder fills a recycled row view from the item
 * at its position.
 */
package related;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.entities.Kuchi;

import java.util.ArrayList;
import java.util.List;

import model.Subscription;

/** The related kuchis of a kuchi's page (the other kuchis of its group), side by side. */
public class KuchiAdapter extends RecyclerView.Adapter<KuchiAdapter.Holder> {
    private final KuchiListener.Callback callback;
    /**
     * Starts empty so getItemCount returns 0 before setKuchis is first called.
     */
    private List<Kuchi> kuchis = new ArrayList<>();

    public KuchiAdapter(KuchiListener.Callback callback) {
        this.callback = callback;
    }

    /**
     * The given list is kept as the adapter's data and every row is redrawn; it must not be null,
     * since getItemCount reads its size.
     */
    public void setKuchis(List<Kuchi> kuchis) {
        this.kuchis = kuchis;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return kuchis.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.related_kuchi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Kuchi kuchi = kuchis.get(position);
        ((TextView) holder.itemView.findViewById(R.id.related_kuchi_name)).setText(kuchi.name);
        ImageView logo = holder.itemView.findViewById(R.id.related_kuchi_logo);
        // The logo is reset first because the row view is recycled and may still show the previous
        // kuchi's image.
        logo.setImageResource(R.drawable.kuchi_default_logo);
        if (kuchi.logoBase64 != null && !kuchi.logoBase64.isEmpty()) {
            try {
                byte[] bytes = Base64.decode(kuchi.logoBase64, Base64.DEFAULT);
                logo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } catch (IllegalArgumentException e) {
                logo.setImageResource(R.drawable.kuchi_default_logo);
            }
        }
        // The tapped kuchi is wrapped in a new Subscription with only its kuchi field set here,
        // because the callback takes a Subscription.
        holder.itemView.setOnClickListener(v -> {
            Subscription subscription = new Subscription();
            subscription.kuchi = kuchi;
            callback.onKuchiSelected(subscription);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
