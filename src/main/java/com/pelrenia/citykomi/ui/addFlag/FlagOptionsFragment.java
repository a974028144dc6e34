/*
 * Edits the draft report's address, postcode and town, all optional with no checks. One click
 * listener serves both buttons. It saves the trimmed fields into the shared draft, then picks the
 * next or previous step from the clicked view's id.
 */
package com.pelrenia.citykomi.ui.addFlag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.entities.Flag;

import viewmodel.AddFlagViewModel;

/** Third step of a report: where it is (address, postcode, town), each optional. */
public class FlagOptionsFragment extends Fragment {

    public interface FlagOptionsListener {
        void showFlagConfirmFragment();

        void showFlagDetailFragmentAgain();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlagOptionsListener listener = (FlagOptionsListener) getActivity();
        // Holds the ViewModel's Flag itself, so the writes in the listener change the shared draft
        // directly.
        Flag flag = new ViewModelProvider(requireActivity()).get(AddFlagViewModel.class).draftFlag;
        View view = FlagFragment.inflateStep(inflater, container, R.string.flag_options_title);
        TextView address = FlagFragment.addField(view, getContext(), R.string.flag_options_address, flag.address, 1);
        TextView zipcode = FlagFragment.addField(view, getContext(), R.string.flag_options_zipcode, flag.zipcode, 1);
        TextView city = FlagFragment.addField(view, getContext(), R.string.flag_options_city, flag.city, 1);
        // Saving before branching keeps what was typed whichever way the user leaves this step.
        View.OnClickListener keep = v -> {
            flag.address = address.getText().toString().trim();
            flag.zipcode = zipcode.getText().toString().trim();
            flag.city = city.getText().toString().trim();
            if (v.getId() == R.id.flag_step_next) {
                listener.showFlagConfirmFragment();
            } else {
                listener.showFlagDetailFragmentAgain();
            }
        };
        view.findViewById(R.id.flag_step_previous).setOnClickListener(keep);
        view.findViewById(R.id.flag_step_next).setOnClickListener(keep);
        return view;
    }
}
