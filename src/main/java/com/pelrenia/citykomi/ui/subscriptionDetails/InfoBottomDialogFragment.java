/*
 * Shows the details page's kuchi in a bottom sheet, reading it from the activity-scoped
 * SubscriptionDetailsViewModel that LoadSubscriptionTask fills. The sheet waits on the loaded
 * signal rather than on the item itself, then copies the item's fields into its text views. On
 * dismissal it tells an optional listener.
 */
package com.pelrenia.citykomi.ui.subscriptionDetails;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelrenia.citykomi.R;

import details.SubscriptionDetailsViewModel;
import model.FeedItem;

/** The informations of the kuchi of the details page (address, phone, mail, web site, details). */
public class InfoBottomDialogFragment extends BottomSheetDialogFragment {
    public interface Listener {
        void onInfoDismissed();
    }

    /**
     * Set by whoever shows the sheet; while it is null, dismissing notifies no one.
     */
    public Listener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sheet_kuchi_info, container, false);
        SubscriptionDetailsViewModel viewModel = new ViewModelProvider(requireActivity()).get(SubscriptionDetailsViewModel.class);
        // shown at once when the page asks for it: filled once the kuchi is loaded
        viewModel.loaded.observe(getViewLifecycleOwner(), loaded -> {
            // The posted boolean is ignored and the item is read from the view model. LiveData
            // redelivers an already-set value on observe, so a sheet opened after loading fills at
            // once.
            FeedItem item = viewModel.feedItem;
            // For a kuchi that was not found the item is null and the fields keep the layout's
            // text.
            if (item != null) {
                ((TextView) v.findViewById(R.id.kuchi_info_name)).setText(item.name);
                ((TextView) v.findViewById(R.id.kuchi_info_address)).setText(item.address);
                ((TextView) v.findViewById(R.id.kuchi_info_phone)).setText(item.phoneNumber);
                ((TextView) v.findViewById(R.id.kuchi_info_mail)).setText(item.mail);
                ((TextView) v.findViewById(R.id.kuchi_info_web)).setText(item.webSite);
                ((TextView) v.findViewById(R.id.kuchi_info_details)).setText(item.textDetails);
            }
        });
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onInfoDismissed();
        }
    }
}
