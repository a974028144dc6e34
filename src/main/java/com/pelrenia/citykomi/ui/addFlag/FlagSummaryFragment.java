/*
 * Shows the closing step of the report flow. It reuses FlagFragment's shared step layout with the
 * summary title and adds one text view to its content area. It hides the previous button and turns
 * the next button into a close button that hands control back to the hosting activity.
 */
package com.pelrenia.citykomi.ui.addFlag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelrenia.citykomi.R;

/** Last step: the report was sent; its answer will come by notification. */
public class FlagSummaryFragment extends Fragment {

    public interface FlagSummaryListener {
        void onBackRequested();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must implement FlagSummaryListener, or this cast throws
        // ClassCastException when the view is built.
        FlagSummaryListener listener = (FlagSummaryListener) getActivity();
        View view = FlagFragment.inflateStep(inflater, container, R.string.flag_summary_title);
        TextView text = new TextView(getContext());
        text.setText(R.string.flag_summary_text);
        ((ViewGroup) view.findViewById(R.id.flag_step_content)).addView(text);
        view.findViewById(R.id.flag_step_previous).setVisibility(View.GONE);
        Button close = view.findViewById(R.id.flag_step_next);
        close.setText(R.string.flag_summary_close);
        close.setOnClickListener(v -> listener.onBackRequested());
        return view;
    }
}
