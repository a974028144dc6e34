/*
 * Fills the admin detail screen from the kuchi that the activity-scoped AdminViewModel holds as
 * selected, and sets the activity title to its name. The panel button defers to the activity
 * through Callbacks. The list screen has to set selected before this view is created, because the
 * field is read once here and never observed.
 */
package com.pelrenia.citykomi.ui.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.entities.Kuchi;

import adminspace.AdminViewModel;

/** The details of the kuchi chosen in the admin's list, with the way to its admin panel. */
public class AdminKuchiDetailFragment extends Fragment {

    public interface Callbacks {
        void showAdminPanel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity must implement Callbacks; any other host makes this cast throw.
        Callbacks callbacks = (Callbacks) getActivity();
        View view = inflater.inflate(R.layout.fragment_admin_kuchi_detail, container, false);
        Kuchi kuchi = new ViewModelProvider(requireActivity()).get(AdminViewModel.class).selected;
        // With no selection the text views keep their layout defaults and the title is left as it
        // is, but the panel button is still wired.
        if (kuchi != null) {
            requireActivity().setTitle(kuchi.name);
            ((TextView) view.findViewById(R.id.admin_kuchi_detail_name)).setText(kuchi.name);
            ((TextView) view.findViewById(R.id.admin_kuchi_detail_details)).setText(kuchi.textDetails);
            ((TextView) view.findViewById(R.id.admin_kuchi_detail_address)).setText(kuchi.address);
            ((TextView) view.findViewById(R.id.admin_kuchi_detail_contact)).setText(kuchi.mail + "\n" + kuchi.phoneNumber + "\n" + kuchi.webSite);
        }
        view.findViewById(R.id.admin_kuchi_detail_panel).setOnClickListener(v -> callbacks.showAdminPanel());
        return view;
    }
}
