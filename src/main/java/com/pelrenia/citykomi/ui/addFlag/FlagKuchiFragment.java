/*
 * Shows the chosen kuchi and sends the draft report through AddFlagViewModel.submit. The send
 * button is disabled while the request runs. Success moves to the summary step. Failure re-enables
 * the button and replaces the kuchi text with a failure message.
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
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;

import viewmodel.AddFlagViewModel;

/** Fifth step of a report: the kuchi it goes to, and the sending. */
public class FlagKuchiFragment extends Fragment {

    public interface FlagKuchiListener {
        void showFlagSummaryFragment();

        void showFlagConfirmFragmentAgain();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlagKuchiListener listener = (FlagKuchiListener) getActivity();
        AddFlagViewModel viewModel = new ViewModelProvider(requireActivity()).get(AddFlagViewModel.class);
        View view = FlagFragment.inflateStep(inflater, container, R.string.flag_kuchi_title);
        TextView kuchi = new TextView(getContext());
        // With no chosen kuchi, the text stays blank.
        if (viewModel.chosen != null) {
            kuchi.setText(viewModel.chosen.kuchi.name + "\n" + viewModel.chosen.kuchi.address);
        }
        ((ViewGroup) view.findViewById(R.id.flag_step_content)).addView(kuchi);
        Button send = view.findViewById(R.id.flag_step_next);
        send.setText(R.string.flag_kuchi_send);
        view.findViewById(R.id.flag_step_previous).setOnClickListener(v -> listener.showFlagConfirmFragmentAgain());
        send.setOnClickListener(v -> {
            // Disabled until the result arrives, so repeated taps can't send the report twice.
            send.setEnabled(false);
            viewModel.submit(ok -> {
                // The result can arrive after this fragment has left its activity; then the result
                // is ignored, because there is no screen left to update.
                if (!isAdded()) {
                    return;
                }
                if (ok) {
                    listener.showFlagSummaryFragment();
                } else {
                    // Re-enabled so the user can retry.
                    send.setEnabled(true);
                    kuchi.setText(R.string.flag_kuchi_send_failed);
                }
            });
        });
        return view;
    }
}
