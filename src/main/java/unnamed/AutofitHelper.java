/*
 * Shrinks a TextView's font so its displayed text fits the view's inner width within its line
 * limit. attach or attachWithAttributes builds a helper, applies any XML settings and enables it.
 * Enabling registers a text watcher and a layout listener, and both call resizeText. resizeText
 * sets the resizing flag around the static autofitText, so a size change the view reports back
 * through setTextSize does not replace originalTextSize. autofitText measures at maxTextSize and,
 * if the text overflows, binary-searches a smaller size and clamps it to minTextSize.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shrinks the text size of a TextView so that its text fits the available width and lines.
 */
public class AutofitHelper {

    /**
     * All sizes are pixels. When the padded width is 0 or less, as before the first layout,
     * nothing changes and the layout listener retries later.
     */
    private static void autofitText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {

        // Zero and negative values, such as the -1 from maxLinesOf, are treated the same as
        // Integer.MAX_VALUE.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (targetWidth > 0) {
            final Context context = textView.getContext();
            final Resources r = context == null ? Resources.getSystem() : context.getResources();
            final DisplayMetrics displayMetrics = r.getDisplayMetrics();

            CharSequence text = textView.getText();
            // Measuring the transformed text matches what is drawn, e.g. a single-line
            // transformation turns newlines into spaces.
            TransformationMethod method = textView.getTransformationMethod();
            if (method != null) {
                text = method.getTransformation(text, textView);
            }
            // Copies the view's typeface and flags into the helper's scratch paint, so the
            // measuring steps below only change that copy.
            textPaint.set(textView.getPaint());
            textPaint.setTextSize(maxTextSize);

            // A one-line view is tested by raw width, since a StaticLayout would wrap the text
            // instead of overflowing. If that width fits, the line-count test still runs.
            if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                    || getLineCountAt(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
                // The search starts at 0, so its result can fall below minTextSize; the clamp
                // below raises it.
                maxTextSize = binarySearchTextSize(text, textPaint, targetWidth, maxLines, 0f, maxTextSize, precision, displayMetrics);
            }

            // this should be inside or outside the above check?
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize < minTextSize ? minTextSize : maxTextSize);
        }
    }

    /**
     * Recursive halving of the size interval from start to end. Example: start 0, end 40,
     * precision 0.5 tries 20 first. Too many lines searches 0 to 20, too few searches 20 to 40,
     * and an equal count compares the widest line with targetWidth. About seven levels bring the
     * interval under 0.5. The paint is left at the last size tried.
     */
    private static float binarySearchTextSize(CharSequence text, TextPaint textPaint, float targetWidth, int maxLines, float start, float end, float precision, DisplayMetrics displayMetrics) {
        // An interval narrower than precision ends the search whatever the line count, e.g. when
        // the text has more explicit line breaks than maxLines at every size.
        if (end - start < precision) {
            return start;
        }
        float mid = (start + end) / 2f;
        // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so mid is applied as
        // pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));
        final int lineCount;
        StaticLayout layout = null; // used as well for width
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        } else {
            // No layout is built for one line, so the count is fixed at 1 and control always
            // reaches the width test, which uses measureText.
            lineCount = 1;
        }

        if (lineCount > maxLines) {
            // Too many lines means mid is too large, so only the lower half can hold the answer.
            return binarySearchTextSize(text, textPaint, targetWidth, maxLines, start, mid, precision, displayMetrics);
        } else if (lineCount < maxLines){
            // Fewer lines than allowed means mid fits, so a larger size is sought. The result is
            // held in start and returned at the end.
            start = binarySearchTextSize(text, textPaint, targetWidth, maxLines, mid, end, precision, displayMetrics);
        } else {
            float maxLineWidth;
            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                // The widest wrapped line decides the width test. Wrapping keeps most lines within
                // targetWidth, but a single unbreakable word can be wider.
                maxLineWidth = 0;
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }
            if (end - start < precision) {
                return start;
            } else if (maxLineWidth > targetWidth) {
                // Wider than the target means mid is too large.
                return binarySearchTextSize(text, textPaint, targetWidth, maxLines, start, mid, precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                // Narrower than the target means a larger size may still fit.
                start = binarySearchTextSize(text, textPaint, targetWidth, maxLines, mid, end, precision, displayMetrics);
            } else {
                // An exact width match ends the search at mid.
                return mid;
            }
        }

        // Returns the upper-half result stored above, or the unchanged start.
        return start;
    }


    /**
     * As a side effect this leaves textPaint at textSize, the state that binarySearchTextSize then
     * overwrites at each step.
     */
    private static int getLineCountAt(CharSequence text, TextPaint textPaint, float textSize, float targetWidth, DisplayMetrics displayMetrics) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));
        return new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getLineCount();
    }

    /**
     * Returns 1 for a single-line transformation, otherwise getMaxLines on Jelly Bean and later,
     * and -1 before that, which autofitText treats as no limit.
     */
    private static int maxLinesOf(TextView textView) {
        final TransformationMethod method = textView.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            return 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return textView.getMaxLines();
        } else {
            // unknown
            return -1;
        }
    }


    /** Instance members **/

    private TextPaint textPaint;
    private TextView textView;
    /**
     * True while the watcher and layout listener are registered on the view.
     */
    private boolean enabled;

    /**
     * Size in pixels that setEnabled(false) restores.
     */
    private float originalTextSize;

    // if true, don't update originalTextSize
    private boolean resizing;

    private int maxLines;

    /**
     * Both in pixels; maxTextSize is the top of the search interval.
     */
    private float minTextSize, maxTextSize;

    /**
     * Pixel width of the search interval at which binarySearchTextSize stops.
     */
    private float precision;

    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * Single instances, so setEnabled removes the same objects it added.
     */
    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeWatcher();

    public static AutofitHelper attach(TextView textView) {
        // No attributes, so the defaults apply: 8 sp minimum, 0.5 precision, enabled.
        return attachWithAttributes(textView, null, 0);
    }

    public static AutofitHelper attachWithAttributes(TextView view, AttributeSet set, int defStyle) {
        AutofitHelper helper = new AutofitHelper(view);

        // Autofit is on unless the sizeToFit attribute says otherwise.
        boolean sizeToFit = true;
        if (set != null) {
            Context context = view.getContext();
            // Truncated to int because getDimensionPixelSize takes an int default, e.g. 8 sp at
            // scaledDensity 2.0 gives 16.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();

            TypedArray a = context.obtainStyledAttributes(set, ResourceIds.Styleable.AutofitTextView, defStyle, 0);

            sizeToFit = a.getBoolean(ResourceIds.Styleable.AutofitTextView_sizeToFit, sizeToFit);

            // default value is minTextSize
            minTextSize = a.getDimensionPixelSize(ResourceIds.Styleable.AutofitTextView_minTextSize, minTextSize);
            precision = a.getFloat(ResourceIds.Styleable.AutofitTextView_precision, precision);
            // The TypedArray must be recycled once it has been read.
            a.recycle();

            // COMPLEX_UNIT_PX keeps the pixel value from the attribute unchanged.
            helper.setMinTextSizeUnit(TypedValue.COMPLEX_UNIT_PX, minTextSize).setPrecision(precision);
        }

        // Enabling comes last, once the min size and precision are set, and triggers a resize.
        helper.setEnabled(sizeToFit);

        return helper;
    }

    private AutofitHelper(TextView textView) {
        // scaledDensity makes the 8 sp minimum follow the user's font scale, e.g. 3.0 gives 24 px.
        final float density = textView.getContext().getResources().getDisplayMetrics().scaledDensity;

        this.textView = textView;
        textPaint = new TextPaint();

        // save the original text size for resetting later
        setOriginalTextSize(textView.getTextSize());

        maxLines = maxLinesOf(textView);

        // minimum size of 8 sp
        minTextSize = 8 * density;
        // The view's size at attach time becomes the upper bound.
        maxTextSize = originalTextSize;

        precision = 0.5f;
    }


    /**
     * Duplicates are allowed and the list is created on first use. Returns this for chaining.
     */
    public AutofitHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * Set the precision at which the search for a fitting text size stops.
     * Default is 0.5f.
     */
    public AutofitHelper setPrecision(float precision) {
        // An unchanged value skips the resize; the same guard appears in the other setters.
        if (this.precision != precision) {
            this.precision = precision;
            resizeText();
        }
        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public AutofitHelper setMinTextSize(float minTextSize) {
        // The value is read as sp, not pixels.
        return setMinTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    /**
     * Minimum text size, defaults to 8sp.
     * Value is given in the units of unit
     */
    public AutofitHelper setMinTextSizeUnit(int unit, float size) {
        Context context = textView.getContext();
        Resources r = context == null ? Resources.getSystem() : context.getResources();

        // Converted to pixels with the view's display metrics, or the system metrics when the
        // context is null.
        setMinTextSizeInternal(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    private void setMinTextSizeInternal(float size) {
        if (size != minTextSize) {
            minTextSize = size;
            resizeText();
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Maximum text size. Defaults to the initial text size as set in the TextView.
     */
    public AutofitHelper setMaxTextSize(float size) {
        // The value is read as sp.
        return setMaxTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public AutofitHelper setMaxTextSizeUnit(int unit, float size) {
        Context context = textView.getContext();
        Resources r = context == null ? Resources.getSystem() : context.getResources();

        setMaxTextSizeInternal(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    private void setMaxTextSizeInternal(float size) {
        if (size != maxTextSize) {
            maxTextSize = size;
            resizeText();
        }
    }

    /**
     * Set the value of maxLines you would like it to respect
     * This is automatically done if it's Jelly Bean or higher
     * but you can set it for compatibility here
     */
    public AutofitHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            resizeText();
        }
        return this;
    }

    public AutofitHelper setEnabled(boolean enabled) {
        // Repeating the current state does nothing, so listeners are never registered twice.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                resizeText();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                // Returns the view to the size saved before autofitting.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }
        return this;
    }

    // only to be used if the TextView implementation signals a TextSize change
    public void setTextSize(int unit, float size) {
        // Skipped while resizeText runs, so only size changes from outside the helper update the
        // original.
        if (!resizing) {
            Context context = textView.getContext();
            Resources r = context == null ? Resources.getSystem() : context.getResources();

            setOriginalTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        }
    }

    private void setOriginalTextSize(float size) {
        if (originalTextSize != size) {
            originalTextSize = size;
        }
    }

    /**
     * Compares the view's size before and after autofitText and calls onTextSizeChanged only when
     * it differs.
     */
    private void resizeText() {
        float textSize = textView.getTextSize();

        resizing = true;
        autofitText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        resizing = false;

        float newTextSize = textView.getTextSize();
        if (newTextSize != textSize) {
            onTextSizeChanged(newTextSize, textSize);
        }
    }

    private void onTextSizeChanged(float newSize, float oldSize) {
        if (listeners == null) {
        }
    }

    public interface OnTextSizeChangeListener {
    }

    /**
     * Resizes on each text edit, from onTextChanged.
     */
    class TextChangeWatcher implements TextWatcher {
        private TextChangeWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignored
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resizeText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // ignored
        }
    }

    /**
     * Resizes on each layout change, which is how a new width is picked up.
     */
    class LayoutChangeWatcher implements View.OnLayoutChangeListener {
        private LayoutChangeWatcher() {
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            resizeText();
        }
    }
}
