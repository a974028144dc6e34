/*
 * Edits the draft report's description, shared with the other steps through the activity-scoped
 * AddFlagViewModel. Both buttons save the trimmed text first. Going back never checks it, while
 * going forward requires it to be non-empty.
 */
package com.pelrenia.citykomi.ui.addFlag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;

import viewmodel.AddFlagViewModel;

/** Second step of a report: what is wrong, in the user's words. */
public class FlagDetailFragment extends Fragment {

    public interface FlagDetailListener {
        void showFlagOptionsFragment();

        void showFlagFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlagDetailListener listener = (FlagDetailListener) getActivity();
        AddFlagViewModel viewModel = new ViewModelProvider(requireActivity()).get(AddFlagViewModel.class);
        View view = FlagFragment.inflateStep(inflater, container, R.string.flag_detail_title);
        // At least four lines tall, pre-filled so text typed earlier shows again when the user
        // returns to this step.
        TextView description = FlagFragment.addField(view, getContext(), R.string.flag_detail_hint, viewModel.draftFlag.description, 4);
        view.findViewById(R.id.flag_step_previous).setOnClickListener(v -> {
            // Saved before going back too, so the text survives a round trip through the category
            // step.
            viewModel.draftFlag.description = description.getText().toString().trim();
            listener.showFlagFragment();
        });
        view.findViewById(R.id.flag_step_next).setOnClickListener(v -> {
            viewModel.draftFlag.description = description.getText().toString().trim();
            // The text is trimmed first, so whitespace alone counts as empty and blocks the next
            // step.
            if (viewModel.draftFlag.description.isEmpty()) {
                Toast.makeText(getContext(), R.string.flag_detail_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            listener.showFlagOptionsFragment();
        });
        return view;
    }
}
