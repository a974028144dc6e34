package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for cardslib's Card (it.gmariotti.cardslib, not served by any registry): a card built
 * from an inner layout, which CardArrayAdapter inflates and hands to setupInnerViewElements. A
 * swipeable card can be swiped off a CardListView; its listeners hear of the swipe and the undo.
 */
public class Card {

    protected Context mContext;
    protected int mInnerLayout;
    protected String mId;
    protected boolean mIsSwipeable;
    protected CardHeader mCardHeader;
    protected OnSwipeListener mOnSwipeListener;
    protected OnUndoSwipeListListener mOnUndoSwipeListListener;

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    /**
     * Called each time the card is shown: parent holds the inflated inner layout, view.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public Context getContext() {
        return mContext;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public boolean isSwipeable() {
        return mIsSwipeable;
    }

    public void setSwipeable(boolean swipeable) {
        mIsSwipeable = swipeable;
    }

    public void addCardHeader(CardHeader header) {
        mCardHeader = header;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setOnUndoSwipeListListener(OnUndoSwipeListListener listener) {
        mOnUndoSwipeListListener = listener;
    }

    /** Told when the card has been swiped off its list. */
    public interface OnSwipeListener {
        void onSwipe(Card card);
    }

    /** Told when a swiped card is put back by the undo bar. */
    public interface OnUndoSwipeListListener {
        void onUndoSwipe(Card card);
    }
}
