/*
 * When a suggestion is picked from the drop-down, hides the keyboard and searches for the picked
 * item's text.
 */
package search;

import android.view.View;
import android.widget.AdapterView;

import com.pelrenia.citykomi.ui.addSubscriptions.AddSubscriptionsSearchFragment;

/** A suggestion picked in the search field's drop-down: searches it. */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    private final AddSubscriptionsSearchFragment fragment;

    public ItemClickListener(AddSubscriptionsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.hideKeyboard();
        // The query is the item's toString; with the ArrayAdapter of names that ResultsObserver
        // installs, this is the result name itself, untrimmed.
        fragment.search(parent.getItemAtPosition(position).toString());
    }
}
