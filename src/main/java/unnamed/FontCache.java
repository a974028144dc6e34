/*
 * Loads four typefaces from the app's font assets once, in the private constructor, and hands them
 * out by FontType through a static lookup. getInstance(ctx) must be called before getTypeface,
 * because until then the four static fields are null and the lookup returns null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    public enum FontType {
        arial_regular,
        terminal_dosis_semi_bold,
        terminal_dosis_bold,
        Comfortaa_Regular
    }

    private static Typeface arialTypeface;
    private static Typeface semiBoldTypeface;
    private static Typeface boldTypeface;
    private static Typeface comfortaaTypeface;

    // single instance
    private static FontCache instance;

    public static FontCache getInstance(Context ctx) { // single instance construct
        // instanciate current instance for the first time
        if (instance == null)
            instance = new FontCache(ctx);

        return instance;
    }

    /**
     * Only ctx's assets are read and the Context is not stored. If createFromAsset throws for a
     * missing file, instance stays null and the next getInstance tries again.
     */
    private FontCache(Context ctx) {
        // create font objects
        comfortaaTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/Comfortaa_Regular.ttf");
        arialTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/arial_regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/terminal_dosis_semibold.ttf");
        boldTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/terminal_dosis_bold.ttf");
    }

    // get current typeface
    public static Typeface getTypeface(FontType fontType) {
        Typeface tf;
        // retrieve typeface
        switch (fontType) {
            case arial_regular:
                tf = arialTypeface;
                break;
            case terminal_dosis_semi_bold:
                tf = semiBoldTypeface;
                break;
            case terminal_dosis_bold:
                tf = boldTypeface;
                break;
            case Comfortaa_Regular:
                tf = comfortaaTypeface;
                break;
            // Each of the four constants has its own case, so no FontType value reaches this
            // branch. A null fontType throws in the switch instead.
            default:
                tf = arialTypeface;
                break;
        }

        return tf;
    }
}
