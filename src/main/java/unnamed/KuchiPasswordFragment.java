/*
 * Password page for connecting: the user types a password, may toggle whether it should be
 * remembered, and presses connect. Each action goes to the host activity through
 * KuchiPasswordListener, while the starting state of the remember toggle comes from
 * KuchiPasswordDelegate. onAttach requires the activity to implement both. The instance is
 * retained across recreation, and it registers itself with the listener while resumed and removes
 * itself on pause. Every view creation ends by clearing the password field through refresh().
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrenia.citykomi.R;

public class KuchiPasswordFragment extends Fragment implements Refreshable {

    /**
     * variables
     */
    private final String logTag = this.getClass().getSimpleName();
    private KuchiPasswordListener listener;
    private KuchiPasswordDelegate delegate;

    /**
     * Widget
     */
    private TextView titleView;
    private TextView textView;
    private EditText passwordField;
    private ToggleButton retainToggle;
    private TextView askRememberView;
    private Button connectButton;

    /**
     * Interface to implement for parent Activity to catch the event
     */
    public interface KuchiPasswordListener extends FragmentListOperations {
        void onRetainChanged(boolean val); // user switched the "remember me" button
        void onConnect(String typedPassword);
    }

    /**
     * Interface to implement to delegate the judgement if a password should be retained or not
     */
    public interface KuchiPasswordDelegate {
        boolean shouldRetainPassword();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(getActivity());
        try {
            listener = (KuchiPasswordListener) activity;
            // Both casts sit in one try, so an activity lacking either interface gets the same
            // ClassCastException, and if the first cast fails delegate is never assigned.
            delegate = (KuchiPasswordDelegate) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() +
                    " must implement KuchiPasswordListenerI or KuchiPasswordDelegateI");
        }
        // Retaining the instance keeps its fields across recreation, but onAttach still runs with
        // each new activity and reassigns listener and delegate.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflated with a null parent, so the view is not attached here; the fragment manager adds
        // the returned view to the container.
        final ViewGroup passwordFragView = (ViewGroup) inflater.inflate(R.layout.kuchi_password, null);

        titleView = (TextView) passwordFragView.findViewById(R.id.kuchi_password_title);
        textView = (TextView) passwordFragView.findViewById(R.id.kuchi_password_text);
        passwordField = (EditText) passwordFragView.findViewById(R.id.kuchi_password_edittext_password);
        askRememberView = (TextView) passwordFragView.findViewById(R.id.kuchi_password_ask_remember_pw);
        retainToggle = (ToggleButton) passwordFragView.findViewById(R.id.kuchi_password_retain_password);
        titleView.setTypeface(FontCache.getTypeface(FontCache.FontType.terminal_dosis_semi_bold));
        textView.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        askRememberView.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));
        retainToggle.setTypeface(FontCache.getTypeface(FontCache.FontType.arial_regular));

        retainToggle.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The checked state is read after the click has already flipped it, so true means
                // remembering is now on.
                if (retainToggle.isChecked()) {
                    listener.onRetainChanged(true);
                } else {
                    listener.onRetainChanged(false);
                }
            }
        });

        connectButton = (Button) passwordFragView.findViewById(R.id.kuchi_password_button_connect);
        connectButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The raw text is sent without trimming or checks; an empty field sends an empty
                // string.
                listener.onConnect(passwordField.getText().toString());
            }
        });

        // The toggle is set from the delegate's judgement each time the view is created, not from
        // any saved widget state.
        if (delegate.shouldRetainPassword()) {
            retainToggle.setChecked(true);
        } else {
            retainToggle.setChecked(false);
        }

        /* clear the password field when we show the page */
        refresh();

        return passwordFragView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from registering is logged and swallowed, so a failed add does not
            // stop the resume.
            listener.addFragment(this);
        } catch (Exception e) {
            Log.e(logTag, "EXCEPTION_ADD excpetion error msg : " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Here only FragmentListManagerException is caught. Any other exception propagates.
            listener.removeFragment(this);
        } catch (FragmentListManagerException e) {
            Log.e(logTag, "EXCEPTION_REMOVE excpetion error msg : " + e.getMessage());
        }
    }

    @Override
    public void refresh() {
        // Relies on onCreateView having run first, since passwordField is assigned only there.
        passwordField.setText("");
    }
}
