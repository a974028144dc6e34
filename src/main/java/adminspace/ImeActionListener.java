/*
 * Forwards any editor action to the login activity's login click handler.
 */
package adminspace;

import android.view.KeyEvent;
import android.widget.TextView;

import com.pelrenia.citykomi.ui.admin.AdminLoginActivity;

/** The keyboard's action key in the password field logs in. */
public class ImeActionListener implements TextView.OnEditorActionListener {
    private final AdminLoginActivity activity;

    public ImeActionListener(AdminLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The action id and key event are ignored; returning true tells the field the action was
        // handled.
        activity.onLoginClicked();
        return true;
    }
}
