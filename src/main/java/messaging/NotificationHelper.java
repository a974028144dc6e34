/*
 * Lazily created singleton for push notifications. init must run before notificationManager is
 * used: on Android 8 and later it creates the high-importance channel, then it stores the manager.
 * The messages list lives only in memory, so it starts empty again in each new process.
 */
package messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.pelrenia.citykomi.R;

import java.util.ArrayList;
import java.util.List;

import push.PushMessage;

/**
 * The push notifications: the channel, the manager (null until init) and the messages already
 * notified in this process.
 */
public class NotificationHelper {
    /**
     * Android's vibration pattern format: no delay, then 300 ms on, 200 ms off and 300 ms on.
     */
    public static final long[] vibratePattern = {0L, 300L, 200L, 300L};

    private static NotificationHelper instance;

    public NotificationManagerCompat notificationManager;
    public final List<PushMessage> messages = new ArrayList<>();
    public final String channelId = "citykomi_messages";

    /**
     * Synchronized so that two threads asking first cannot each create an instance.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /** Creates the channel (API 26+) and the manager. */
    public void init(Context context) {
        // Notification channels exist from API 26; earlier versions only need the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setVibrationPattern(vibratePattern);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        notificationManager = NotificationManagerCompat.from(context);
    }
}
