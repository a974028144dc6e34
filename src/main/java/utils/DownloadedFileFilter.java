/*
 * A FilenameFilter that accepts names beginning with FileHelper.DOWNLOAD_PREFIX. One shared
 * instance, since it has no state.
 */
package utils;

import java.io.File;
import java.io.FilenameFilter;

/** Matches the full-size files downloaded for the full screen view ("download_..."). */
public final class DownloadedFileFilter implements FilenameFilter {
    public static final DownloadedFileFilter INSTANCE = new DownloadedFileFilter();

    @Override
    public boolean accept(File dir, String name) {
        // Only the prefix is checked; the directory argument is ignored.
        return name.startsWith(FileHelper.DOWNLOAD_PREFIX);
    }
}
