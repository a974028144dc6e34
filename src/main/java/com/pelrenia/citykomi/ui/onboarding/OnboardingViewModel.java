/*
 * Holds the current onboarding page: page is the working value, and pages republishes it only when
 * updatePage is called.
 */
package com.pelrenia.citykomi.ui.onboarding;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The onboarding page (0 to 3), shared by the activity and its fragment. */
public class OnboardingViewModel extends ViewModel {
    public Integer page = 0;
    public final MutableLiveData<Integer> pages = new MutableLiveData<>(0);

    /** Publishes page to the observers. */
    public void updatePage() {
        // setValue must be called on the main thread.
        pages.setValue(page);
    }
}
