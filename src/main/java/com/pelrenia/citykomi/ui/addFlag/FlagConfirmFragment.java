/*
 * Shows a recap of the draft report. The draft is kept in the activity-scoped AddFlagViewModel, so
 * every step reads and edits the same Flag. The category name is looked up among the categories
 * cached for the draft's kuchiId, and stays empty when none matches. Previous returns to the
 * location step and next goes on to the kuchi step.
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
import com.pelrenia.citykomi.common.database.entities.Category;
import com.pelrenia.citykomi.common.database.entities.Flag;

import java.util.List;

import viewmodel.AddFlagViewModel;

/** Fourth step of a report: what was written, to confirm. */
public class FlagConfirmFragment extends Fragment {

    public interface FlagConfirmListener {
        void showFlagKuchiFragment();

        void showFlagOptionsFragmentAgain();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement FlagConfirmListener; otherwise this cast throws
        // ClassCastException.
        FlagConfirmListener listener = (FlagConfirmListener) getActivity();
        AddFlagViewModel viewModel = new ViewModelProvider(requireActivity()).get(AddFlagViewModel.class);
        Flag flag = viewModel.draftFlag;
        String category = "";
        List<Category> categories = viewModel.categories.get(flag.kuchiId);
        // A null list is skipped. The loop doesn't stop at a match, so the last category with that
        // id wins.
        for (int i = 0; categories != null && i < categories.size(); i++) {
            if (categories.get(i).categoryId == flag.categoryId) {
                category = categories.get(i).name;
            }
        }
        View view = FlagFragment.inflateStep(inflater, container, R.string.flag_confirm_title);
        TextView recap = new TextView(getContext());
        recap.setId(R.id.flag_confirm_recap);
        // trim drops the gaps that empty parts leave. For example, an empty address and zipcode
        // with city "X" give "  X", which trims to "X".
        recap.setText(getString(R.string.flag_confirm_recap, category, flag.description,
                (flag.address + " " + flag.zipcode + " " + flag.city).trim()));
        ((ViewGroup) view.findViewById(R.id.flag_step_content)).addView(recap);
        view.findViewById(R.id.flag_step_previous).setOnClickListener(v -> listener.showFlagOptionsFragmentAgain());
        view.findViewById(R.id.flag_step_next).setOnClickListener(v -> listener.showFlagKuchiFragment());
        return view;
    }
}
