/*
 * Reopens the search field's drop-down of suggestions when the finger lifts from the field, as
 * long as a non-empty suggestion adapter is set.
 */
package search;

import android.view.MotionEvent;
import android.view.View;

import com.pelrenia.citykomi.ui.addSubscriptions.AddSubscriptionsSearchFragment;

/** A touch on the search field shows the suggestions of the last search again. */
public class SearchTouchListener implements View.OnTouchListener {
    private final AddSubscriptionsSearchFragment fragment;

    public SearchTouchListener(AddSubscriptionsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting only on ACTION_UP opens the drop-down once per tap rather than on every move
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP && fragment.searchView.getAdapter() != null
                && !fragment.searchView.getAdapter().isEmpty()) {
            fragment.searchView.showDropDown();
        }
        // Returning false leaves the touch to the field itself, so focus and cursor placement
        // still work.
        return false;
    }
}
