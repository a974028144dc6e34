/*
 * Gives fragments a helper that hides the soft keyboard from the activity's focused view, or else
 * from the fragment's root view.
 */
package base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/** A fragment that can hide the soft keyboard. */
public class BaseFragment extends Fragment {

    /** Hides the keyboard shown for this fragment's focused view, if any. */
    public void hideKeyboard() {
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        // The root view still carries the window token when nothing has focus; with neither an
        // activity focus nor a view, nothing happens.
        View target = focus != null ? focus : getView();
        if (target != null) {
            InputMethodManager manager = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
