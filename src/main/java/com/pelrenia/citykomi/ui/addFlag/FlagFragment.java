/*
 * Lets the user pick a report category from the categories cached for the draft's kuchiId, and
 * holds the layout helpers every step uses. Each choice is built as a RadioButton whose tag
 * carries the category id. Next reads the checked button's tag into the draft and moves to the
 * detail step. Previous goes back to picking a kuchi. inflateStep and addField build the shared
 * title, fields, previous and next layout.
 */
package com.pelrenia.citykomi.ui.addFlag;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.entities.Category;

import java.util.List;

import viewmodel.AddFlagViewModel;

/** First step of a report: its category, among those the chosen kuchi accepts. */
public class FlagFragment extends Fragment {

    public interface FlagFragmentListener {
        void showFlagDetailFragment();

        void showKuchiSelectFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlagFragmentListener listener = (FlagFragmentListener) getActivity();
        AddFlagViewModel viewModel = new ViewModelProvider(requireActivity()).get(AddFlagViewModel.class);
        View view = inflateStep(inflater, container, R.string.flag_category_title);
        RadioGroup group = new RadioGroup(getContext());
        // With no list for this kuchi, the group stays empty and next shows the missing-category
        // toast.
        List<Category> categories = viewModel.categories.get(viewModel.draftFlag.kuchiId);
        for (int i = 0; categories != null && i < categories.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // RadioGroup tracks its checked child by id. Without unique ids,
            // getCheckedRadioButtonId couldn't find the choice and the buttons wouldn't exclude
            // each other.
            button.setId(View.generateViewId());
            button.setText(categories.get(i).name);
            button.setTag(categories.get(i).categoryId);
            // Re-checks the category chosen earlier, so the choice shows again when the user
            // returns to this step.
            button.setChecked(categories.get(i).categoryId == viewModel.draftFlag.categoryId);
            group.addView(button);
        }
        ((ViewGroup) view.findViewById(R.id.flag_step_content)).addView(group);
        ((Button) view.findViewById(R.id.flag_step_previous)).setText(R.string.flag_change_kuchi);
        view.findViewById(R.id.flag_step_previous).setOnClickListener(v -> listener.showKuchiSelectFragment());
        view.findViewById(R.id.flag_step_next).setOnClickListener(v -> {
            // With nothing checked, the id is View.NO_ID and findViewById returns null.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            if (checked == null) {
                Toast.makeText(getContext(), R.string.flag_category_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            viewModel.draftFlag.categoryId = (Long) checked.getTag();
            listener.showFlagDetailFragment();
        });
        return view;
    }

    /** The layout every step shares: a title, the step's fields, previous and next. */
    static View inflateStep(LayoutInflater inflater, ViewGroup container, int title) {
        // Not attached here, because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_flag_step, container, false);
        ((TextView) view.findViewById(R.id.flag_step_title)).setText(title);
        return view;
    }

    /** A field of a step, filled with the draft's value. */
    static TextView addField(View step, Context context, int hint, String value, int lines) {
        // An EditText returned as TextView, so callers read its text with getText.
        TextView field = new android.widget.EditText(context);
        field.setHint(hint);
        field.setText(value);
        field.setMinLines(lines);
        ((ViewGroup) step.findViewById(R.id.flag_step_content)).addView(field);
        return field;
    }
}
