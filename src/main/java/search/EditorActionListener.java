/*
 * Handles the keyboard's action key in the search field by hiding the keyboard and running a
 * search on the field's trimmed text.
 */
package search;

import android.view.KeyEvent;
import android.widget.TextView;

import com.pelrenia.citykomi.ui.addSubscriptions.AddSubscriptionsSearchFragment;

/** The keyboard's action key in the search field: searches the text typed. */
public class EditorActionListener implements TextView.OnEditorActionListener {
    private final AddSubscriptionsSearchFragment fragment;

    public EditorActionListener(AddSubscriptionsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        fragment.hideKeyboard();
        fragment.search(v.getText().toString().trim());
        // Returning true marks the action as consumed, so the field's default handling of the
        // action key is not run as well.
        return true;
    }
}
