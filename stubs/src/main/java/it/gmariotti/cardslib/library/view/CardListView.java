package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

/**
 * Stand-in for cardslib's CardListView (it.gmariotti.cardslib, not served by any registry): a
 * ListView of the cards of a CardArrayAdapter. A sideways drag on a swipeable card moves it;
 * released past a third of the list's width, it slides out and the adapter dismisses it,
 * otherwise it slides back.
 */
public class CardListView extends ListView {

    private static final long SLIDE_MS = 200;

    private final int touchSlop;
    private CardArrayAdapter cardAdapter;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    // the row being dragged, null while no swipe is on
    private View swipedView;

    public CardListView(Context context) {
        this(context, null);
    }

    public CardListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public CardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        cardAdapter = adapter instanceof CardArrayAdapter ? (CardArrayAdapter) adapter : null;
        if (cardAdapter != null) {
            cardAdapter.setCardListView(this);
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swipedView = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipedView == null) {
            // a drag on a row that took no touch of its own comes straight here
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !startSwipe(ev)) {
                return super.onTouchEvent(ev);
            }
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swipedView.setTranslationX(dx);
                swipedView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / getWidth()));
                break;
            case MotionEvent.ACTION_UP:
                // Here a drag past a third of the width dismisses the card and a fling does not
                // count; the library's swipe listener asks for half the width or a fast fling.
                if (Math.abs(dx) > getWidth() / 3f) {
                    final int position = downPosition;
                    final CardArrayAdapter adapter = cardAdapter;
                    swipedView.animate().translationX(Math.signum(dx) * getWidth()).alpha(0f)
                            .setDuration(SLIDE_MS).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The card's row is removed at once, while the library first
                                    // shrinks the row's height to nothing.
                                    adapter.dismiss(position);
                                }
                            });
                    swipedView = null;
                    break;
                }
                // not far enough: fall through and slide back
            case MotionEvent.ACTION_CANCEL:
                swipedView.animate().translationX(0f).alpha(1f).setDuration(SLIDE_MS);
                swipedView = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts a swipe when the move is sideways, past the touch slop, on a swipeable card.
     */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (swipedView != null || cardAdapter == null || downPosition == INVALID_POSITION
                || downPosition >= cardAdapter.getCount() || !cardAdapter.getItem(downPosition).isSwipeable()
                || dx <= touchSlop || dx <= 2 * Math.abs(ev.getY() - downY)) {
            return false;
        }
        swipedView = getChildAt(downPosition - getFirstVisiblePosition());
        if (swipedView != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return swipedView != null;
    }
}
