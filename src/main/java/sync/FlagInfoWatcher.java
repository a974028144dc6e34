/*
 * Holds, in static fields shared by the whole process, an observer, a receiver and a flag telling
 * whether they are attached.
 */
package sync;

import android.content.BroadcastReceiver;

import androidx.lifecycle.Observer;

import com.pelrenia.citykomi.common.database.entities.Operation;

import java.util.List;

/** What CitykomiApplication attaches while in front to upload the pending operations. */
public class FlagInfoWatcher {
    public static boolean isWatching;
    public static Observer<List<Operation>> observer;
    public static BroadcastReceiver receiver;
}
