package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.pelrenia.citykomi.R;

import it.gmariotti.cardslib.library.view.CardListView;

import java.util.List;

/**
 * Stand-in for cardslib's CardArrayAdapter (it.gmariotti.cardslib, not served by any registry):
 * the cards of a CardListView. Each row is a frame holding the card's inflated inner layout, set
 * up by the card. A card swiped off the list is removed and its OnSwipeListener called; with undo
 * enabled, the undo bar (R.id.list_card_undobar, in the list's screen) then offers it back for a
 * few seconds, and its Undo button puts the card back and calls its OnUndoSwipeListListener.
 */
public class CardArrayAdapter extends ArrayAdapter<Card> {

    private static final long UNDO_DELAY_MS = 5000;

    private boolean enableUndo;
    private CardListView cardListView;
    private Card undoCard;
    private int undoPosition;
    private final Runnable hideUndo = new Runnable() {
        @Override
        public void run() {
            showUndoBar(false);
        }
    };

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    public void setEnableUndo(boolean enableUndo) {
        this.enableUndo = enableUndo;
    }

    /** Called by CardListView.setAdapter: the undo bar is looked up in the list's window. */
    public void setCardListView(CardListView cardListView) {
        this.cardListView = cardListView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = getItem(position);
        FrameLayout row;
        View inner;
        // A row is reused only for a card of the same inner layout
        if (convertView != null && Integer.valueOf(card.mInnerLayout).equals(convertView.getTag())) {
            row = (FrameLayout) convertView;
            inner = row.getChildAt(0);
        } else {
            // The row is a bare frame with no card background or header area, unlike cardslib's
            // rows, which hold a CardView.
            row = new FrameLayout(getContext());
            inner = LayoutInflater.from(getContext()).inflate(card.mInnerLayout, row, false);
            row.addView(inner);
            row.setTag(card.mInnerLayout);
        }
        // A row that was swiped out comes back in place
        row.setTranslationX(0);
        row.setAlpha(1);
        card.setupInnerViewElements(row, inner);
        return row;
    }

    /** Called by CardListView when the card at position has been swiped off. */
    public void dismiss(int position) {
        Card card = getItem(position);
        remove(card);
        if (card.mOnSwipeListener != null) {
            card.mOnSwipeListener.onSwipe(card);
        }
        if (enableUndo) {
            undoCard = card;
            undoPosition = position;
            showUndoBar(true);
        }
    }

    /** Puts the last swiped card back where it was. */
    public void undo() {
        Card card = undoCard;
        if (card == null) {
            return;
        }
        showUndoBar(false);
        insert(card, Math.min(undoPosition, getCount()));
        if (card.mOnUndoSwipeListListener != null) {
            card.mOnUndoSwipeListListener.onUndoSwipe(card);
        }
    }

    /**
     * Shows or hides the undo message in the undo bar; hiding it makes the last swipe final. The
     * bar's visibility stays the app's: only the message inside it is toggled.
     */
    private void showUndoBar(boolean show) {
        ViewGroup bar = cardListView == null ? null
                : (ViewGroup) cardListView.getRootView().findViewById(R.id.list_card_undobar);
        if (!show) {
            undoCard = null;
        }
        if (bar == null) {
            return;
        }
        View content = bar.findViewById(R.id.list_card_undobar_content);
        if (content == null) {
            content = LayoutInflater.from(getContext()).inflate(R.layout.list_card_undo_message, bar, false);
            bar.addView(content);
        }
        bar.removeCallbacks(hideUndo);
        content.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            content.findViewById(R.id.list_card_undobar_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undo();
                }
            });
            bar.postDelayed(hideUndo, UNDO_DELAY_MS);
        }
    }
}
