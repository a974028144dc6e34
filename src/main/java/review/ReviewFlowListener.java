/*
 * Receives the outcome of a review-info request and, when it succeeded, starts the in-app review
 * flow with that ReviewInfo from the fragment's activity.
 */
package review;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/** Launches the in-app review once the review flow was granted; a refusal shows nothing. */
public class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {
    private final Fragment fragment;
    private final ReviewManager manager;

    public ReviewFlowListener(Fragment fragment, ReviewManager manager) {
        this.fragment = fragment;
        this.manager = manager;
    }

    @Override
    public void onComplete(@NonNull Task<ReviewInfo> task) {
        // The fragment may be detached by the time the task completes; getActivity then returns
        // null and nothing is launched.
        FragmentActivity activity = fragment.getActivity();
        if (task.isSuccessful() && activity != null) {
            manager.launchReviewFlow(activity, task.getResult());
        }
    }
}
