/*
 * Titles the admin panel with the selected kuchi's name, read from the same activity-scoped
 * AdminViewModel the detail screen uses, and sends the back button to the hosting activity.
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

/** The admin panel of the chosen kuchi. */
public class AdminMainFragment extends Fragment {

    public interface Listener {
        void onAdminPanelBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must implement Listener, or this cast fails with ClassCastException.
        Listener listener = (Listener) getActivity();
        View view = inflater.inflate(R.layout.fragment_admin_main, container, false);
        Kuchi kuchi = new ViewModelProvider(requireActivity()).get(AdminViewModel.class).selected;
        // Without a selection the title keeps the layout's text rather than formatting the string
        // with no name.
        if (kuchi != null) {
            ((TextView) view.findViewById(R.id.admin_main_title)).setText(
                    getString(R.string.admin_main_title, kuchi.name));
        }
        view.findViewById(R.id.admin_main_back).setOnClickListener(v -> listener.onAdminPanelBack());
        return view;
    }
}
