/*
 * Names and deletes the downloaded files kept in the app's private files directory.
 */
package utils;

import android.content.Context;

/** Files the app keeps in its files dir. */
public class FileHelper {
    /** Prefix of the full-size images and documents downloaded for viewing. */
    public static final String DOWNLOAD_PREFIX = "download_";

    /** Deletes one downloaded file of the files dir. */
    public static boolean removeDownloadedImages(Context context, String fileName) {
        // The name is relative to the files directory and must hold no path separator. The call
        // returns false when the file does not exist or cannot be deleted.
        return context.deleteFile(fileName);
    }
}
