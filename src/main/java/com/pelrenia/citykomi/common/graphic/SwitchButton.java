/*
 * Draws an on/off switch and slides its thumb between two horizontal offsets. setChecked sets
 * thumbTarget to 0 or range(). Before layout the thumb jumps there; after layout ScrollAnimator
 * moves thumbX toward it until shouldContinue reports that they are equal, and each step redraws.
 * onSizeChanged snaps thumbX to the target, because range() depends on the width. onMeasure sizes
 * the track from the thumb, and onDraw paints the track, then the thumb, reusing one Paint and one
 * RectF.
 */
package com.pelrenia.citykomi.common.graphic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.pelrenia.citykomi.R;

import unnamed.ScrollAnimator;

/**
 * An on/off switch: a rounded track, coloured by the state, with a thumb that slides to the
 * right when checked. A click toggles it. Reads the SwitchButton attributes.
 */
public class SwitchButton extends CompoundButton {

    /**
     * Reused by every onDraw call, so drawing allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the track bounds first and is then overwritten with the thumb bounds.
     */
    private final RectF rect = new RectF();
    private ScrollAnimator animator;

    private int onColor;
    private int offColor;
    private int thumbColor;
    private int thumbWidth;
    private int thumbHeight;
    private int thumbMargin;
    /** Corner radius in pixels; below zero the track and thumb are fully rounded. */
    private float radius;
    /** Track width as a multiple of the thumb width. */
    private float measureFactor;

    /** Thumb offset from its off position, and the offset it slides to. */
    private int thumbX;
    /**
     * 0 when unchecked, range() when checked.
     */
    private int thumbTarget;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        onColor = a.getColor(R.styleable.SwitchButton_onColor, 0xFF2E7D32);
        offColor = a.getColor(R.styleable.SwitchButton_offColor, 0xFF9E9E9E);
        thumbColor = a.getColor(R.styleable.SwitchButton_thumbColor, Color.WHITE);
        thumbWidth = a.getDimensionPixelSize(R.styleable.SwitchButton_thumb_width, (int) (24 * density));
        thumbHeight = a.getDimensionPixelSize(R.styleable.SwitchButton_thumb_height, (int) (24 * density));
        thumbMargin = a.getDimensionPixelSize(R.styleable.SwitchButton_thumb_margin, (int) (2 * density));
        // The default of -1 selects fully rounded corners in onDraw.
        radius = a.getFloat(R.styleable.SwitchButton_radius, -1f);
        measureFactor = a.getFloat(R.styleable.SwitchButton_measureFactor, 2f);
        int velocity = a.getInteger(R.styleable.SwitchButton_animationVelocity, 0);
        a.recycle();

        animator = ScrollAnimator.create().setOnAnimateListener(new ScrollAnimator.OnAnimateListener() {
            @Override
            public void onAnimateStart() {
            }

            @Override
            public void onAnimate(int speed) {
                // A positive speed moves the thumb left, a negative one right, never past the target.
                thumbX = speed > 0 ? Math.max(thumbTarget, thumbX - speed) : Math.min(thumbTarget, thumbX - speed);
                invalidate();
            }

            @Override
            public boolean shouldContinue() {
                // Stops the animation once the thumb reaches the target.
                return thumbX != thumbTarget;
            }

            @Override
            public void onAnimateEnd() {
            }
        });
        animator.setSpeed(velocity);
        // CompoundButton toggles on click, which calls setChecked and starts the slide. Without
        // this flag, clicks wouldn't toggle it.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // CompoundButton's constructor calls this before the animator exists.
        if (animator == null) {
            return;
        }
        // range() needs the current width, so a target set before layout is recomputed in
        // onSizeChanged.
        thumbTarget = checked ? range() : 0;
        // No width yet means nothing is drawn, so the thumb jumps instead of animating.
        if (getWidth() == 0) {
            thumbX = thumbTarget;
        } else {
            animator.start(thumbTarget, thumbX);
        }
        invalidate();
    }

    private int range() {
        // Example: width 100, no padding, margin 4, thumb 48 gives 100 - 8 - 48 = 44. Math.max
        // keeps the result at 0 when the view is narrower than the thumb plus its margins.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbMargin - thumbWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with the defaults: thumb 48, factor 2 and margins 4 each give 96 +
        // 8 = 104 wide and 48 + 8 = 56 high, before padding. resolveSize then applies the parent's
        // constraint.
        int width = (int) (thumbWidth * measureFactor) + 2 * thumbMargin + getPaddingLeft() + getPaddingRight();
        int height = thumbHeight + 2 * thumbMargin + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes range(), so the thumb snaps to the new target and drops any slide in
        // progress.
        thumbX = thumbTarget = isChecked() ? range() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = getHeight() - top - getPaddingBottom();
        rect.set(left, top, getWidth() - getPaddingRight(), top + height);
        // Half the inner height makes the track's ends semicircles.
        float trackRadius = radius < 0 ? height / 2f : radius;
        paint.setColor(isChecked() ? onColor : offColor);
        canvas.drawRoundRect(rect, trackRadius, trackRadius, paint);

        // thumbX is an offset from the left margin, so 0 is off and range() is fully right.
        float thumbLeft = left + thumbMargin + thumbX;
        // Centres the thumb vertically in the track.
        float thumbTop = top + (height - thumbHeight) / 2f;
        rect.set(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop + thumbHeight);
        float thumbRadius = radius < 0 ? thumbHeight / 2f : radius;
        paint.setColor(thumbColor);
        canvas.drawRoundRect(rect, thumbRadius, thumbRadius, paint);
    }
}
