/*
 * A bottom sheet with delete and hide buttons for one feed message; each button dismisses the
 * sheet and then passes the message to the listener. The listener and message public fields must
 * be set before a button is tapped; with a null listener a tap only closes the sheet.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelrenia.citykomi.R;

import model.Subscription;

/** The options of a message in the feed: delete it or hide it. */
public class OptionsSheet extends BottomSheetDialogFragment {
    public interface Listener extends FeedActionListener.Listener {
        void onMessageHidden(Subscription message);
    }

    public Listener listener;
    public Subscription message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sheet_options, container, false);
        v.findViewById(R.id.sheet_options_delete).setOnClickListener(b -> {
            dismiss();
            if (listener != null) listener.onMessageDeleteRequested(message);
        });
        v.findViewById(R.id.sheet_options_hide).setOnClickListener(b -> {
            dismiss();
            if (listener != null) listener.onMessageHidden(message);
        });
        return v;
    }
}
