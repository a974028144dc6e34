/*
 * Turns horizontal flings on a view into onboarding page changes. The shared onboarding view model
 * is looked up from the context on each fling. Its page moves one step and is kept within 0 to 3,
 * and updatePage is called. Mostly vertical flings, and flings without a start event, are left
 * unhandled.
 */
package gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pelrenia.citykomi.ui.onboarding.OnboardingViewModel;

/**
 * Pages the onboarding by horizontal swipes: to the left the next page, to the right the
 * previous one (pages 0 to 3). The context is the onboarding activity.
 */
public class SwipeListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public SwipeListener(final Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling whose vertical travel exceeds its horizontal travel is treated as a
                // scroll and not consumed.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // The context must be a ViewModelStoreOwner, or this cast throws.
                OnboardingViewModel model = new ViewModelProvider((ViewModelStoreOwner) context).get(OnboardingViewModel.class);
                // A negative velocity (a leftward fling) adds 1. From page 3 that gives min(3, 4)
                // = 3, and a rightward fling on page 0 gives max(0, -1) = 0.
                model.page = Math.max(0, Math.min(3, model.page + (velocityX < 0 ? 1 : -1)));
                model.updatePage();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
