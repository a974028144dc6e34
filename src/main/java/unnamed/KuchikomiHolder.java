/*
 * Process-wide holder for one AdminKuchikomi being worked on, together with an optional bitmap and
 * an enabled flag. It is created lazily by getInstance and dropped by clear().
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class KuchikomiHolder {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * holder.
     */
    private static volatile KuchikomiHolder instance = null;
    private AdminKuchikomi kuchikomi;
    private Bitmap bitmap;
    private boolean enabled;

    /**
     * The context is used only when the holder is built; later calls return the existing holder
     * and ignore it.
     */
    public static KuchikomiHolder getInstance(Context context) {
        if (instance == null) {
            synchronized(KuchikomiHolder.class) {
                if (instance == null) {
                    instance = new KuchikomiHolder(context);
                }
            }
        }

        return instance;
    }

    public static boolean isCleared() {
        return instance == null;
    }

    public static void clear() {
        // The next getInstance after this builds a fresh holder with a default AdminKuchikomi and no
        // bitmap.
        instance = null;
    }

    private KuchikomiHolder(Context context) {
        kuchikomi = new AdminKuchikomi(context);
    }

    public AdminKuchikomi getKuchikomi() {
        return kuchikomi;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setKuchikomi(AdminKuchikomi kuchikomi) {
        // A null argument is ignored, so getKuchikomi keeps returning the previous entry rather
        // than null.
        if (kuchikomi != null) {
            this.kuchikomi = kuchikomi;
        }
    }

}
