/*
 * Lets a message row of the feed be swiped left or right to hide it, and paints what the row
 * uncovers while it moves. getSwipeDirs turns swiping off for rows the adapter has no message for.
 * onSwiped hands the row's position to the adapter's hide. onChildDraw fills the strip between the
 * row's resting edge and its current offset with the background, and places the icon beside that
 * edge. Dragging is off, so onMove never reorders anything.
 */
package feedlist;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Hides a message of the feed swiped sideways, drawing the hide icon on a coloured background. */
public class SwipeToHideCallback extends ItemTouchHelper.SimpleCallback {
    private final FeedAdapter adapter;
    private final Drawable icon;
    private final ColorDrawable background;

    public SwipeToHideCallback(FeedAdapter adapter, Drawable icon, ColorDrawable background) {
        // No drag directions, and both horizontal swipe directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.icon = icon;
        this.background = background;
    }

    /** Only message cards can be swiped away. */
    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // Returning 0 makes a row without a message unswipeable; message rows keep the left and
        // right directions given to the constructor.
        return adapter.getMessage(holder.getBindingAdapterPosition()) == null ? 0 : super.getSwipeDirs(recyclerView, holder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        adapter.hide(holder.getBindingAdapterPosition());
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View item = holder.itemView;
        // One margin both centres the icon vertically and insets it from the row's edge: a 120 px
        // row with a 48 px icon gives 36, so the icon's top sits 36 px below the row's top.
        int margin = (item.getHeight() - icon.getIntrinsicHeight()) / 2;
        int top = item.getTop() + margin;
        if (dX > 0) {
            // A swipe to the right by dX = 200 fills the 200 px strip from the row's left edge.
            background.setBounds(item.getLeft(), item.getTop(), item.getLeft() + (int) dX, item.getBottom());
            icon.setBounds(item.getLeft() + margin, top, item.getLeft() + margin + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
        } else {
            // A dX of 0 also lands here, giving a zero-width strip; the icon is then not drawn.
            background.setBounds(item.getRight() + (int) dX, item.getTop(), item.getRight(), item.getBottom());
            icon.setBounds(item.getRight() - margin - icon.getIntrinsicWidth(), top, item.getRight() - margin, top + icon.getIntrinsicHeight());
        }
        background.draw(c);
        if (dX != 0) icon.draw(c);
        // Background and icon are painted first, then super shifts the row by dX, so the row
        // covers whatever part of them lies outside the uncovered strip.
        super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
    }
}
