/*
 * Shows the onboarding pages. An activity-scoped view model holds the page index, and a page
 * observer redraws the image, titles, texts and selection icons for each page. The Next button
 * moves forward and Skip ends onboarding. The host activity must implement
 * OnboardingFinishListener, because it is cast to that type when the view is created; finishing is
 * handed to it both after the last page and on skip.
 */
package com.pelrenia.citykomi.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;

import java.util.Objects;

import gestures.SwipeListener;
import handlers.PageObserver;

public class OnboardingFragment extends Fragment {

	public OnboardingViewModel viewModel;
	/**
	 * nextPage unboxes this, so it must be non-null by the time Next is pressed.
	 */
	public Integer currentPage;
	public OnboardingFinishListener finishListener;

	// Events
	public final void nextPage() {
		// Index 3 is the last page. Below it, the view model's page advances, capped at 3, and
		// updatePage republishes it so the observer redraws. Example: with currentPage 2 and page
		// 2, page becomes 3; with currentPage 3, Next finishes onboarding instead.
		int currentPage = this.currentPage;
		Objects.requireNonNull(this.viewModel);
		// Index of the last page
		if (currentPage < 3) {
			viewModel.page = Math.min(3, viewModel.page.intValue() + 1);
			viewModel.updatePage();
		}
		else {
			finishListener.onFinished();
		}
	}

	// Lifecycle
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException if the host activity does not implement
		// OnboardingFinishListener.
		this.finishListener = (OnboardingFinishListener)getActivity();
		// The view model is scoped to the activity, so the page index survives recreation of this
		// fragment.
		this.viewModel = new ViewModelProvider(getActivity()).get(OnboardingViewModel.class);

		View view = inflater.inflate(R.layout.fragment_onboarding, container, false);

		ScrollView scrollView = view.findViewById(R.id.fragment_onboarding_scrollview);
		// The anonymous subclass overrides nothing, so the swipe listener's own handling applies
		// to the scroll view.
		scrollView.setOnTouchListener(new SwipeListener(getContext()) {});

		ImageView mainImage = view.findViewById(R.id.imageView);
		ImageView selectImage1 = view.findViewById(R.id.imageView_selection_1);
		ImageView selectImage2 = view.findViewById(R.id.imageView_selection_2);
		ImageView selectImage3 = view.findViewById(R.id.imageView_selection_3);

		// Get Title 1 and apply color
		TextView mainTitle = view.findViewById(R.id.main_title);
		TextView title1 = view.findViewById(R.id.sub_title_1);
		title1.setTextColor(ContextCompat.getColor(requireContext(), R.color.color1));

		// Get Sub-Title
		TextView subtitle1 = view.findViewById(R.id.detail_1);

		// Get Title 2 and apply color
		TextView title2 = view.findViewById(R.id.sub_title_2);
		title2.setTextColor(ContextCompat.getColor(requireContext(), R.color.color1));

		// Get Sub-Title
		TextView subtitle2 = view.findViewById(R.id.detail_2);

		// Get Title 3 and apply color
		TextView title3 = view.findViewById(R.id.sub_title_3);
		title3.setTextColor(ContextCompat.getColor(requireContext(), R.color.color1));

		// Get Sub-Title
		TextView subtitle3 = view.findViewById(R.id.detail_3);

		// Get Skip button
		Button skipButton = view.findViewById(R.id.button_skip);

		// Get Next button
		Button nextButton = view.findViewById(R.id.button_next);

		// Set visibility icon toggle
		Objects.requireNonNull(this.viewModel);
		selectImage1.setVisibility(View.VISIBLE);
		selectImage2.setVisibility(View.VISIBLE);
		selectImage3.setVisibility(View.VISIBLE);

		// The observer is bound to the view lifecycle and receives the fragment itself along with
		// every view it updates.
		viewModel.pages.observe(getViewLifecycleOwner(),
				new PageObserver(this, mainImage, mainTitle, title1, subtitle1, title2, subtitle2, title3, subtitle3,
						nextButton, selectImage1, selectImage2, selectImage3));

		// View next page content
		nextButton.setOnClickListener(v -> nextPage());

		// Skip tutorial
		skipButton.setOnClickListener(v -> finishListener.onFinished());

		return view;
	}

	/**
	 * Implemented by the host activity and called after the last page or when Skip is pressed.
	 */
	public interface OnboardingFinishListener {
		void onFinished();
	}
}
