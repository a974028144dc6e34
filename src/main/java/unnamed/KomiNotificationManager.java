package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import messaging.NotificationHelper;

/**
 * Remembers every notification it posts so cancelAll can remove them; the stored list only shrinks
 * in cancelAll.
 */
public class KomiNotificationManager {

	private Context context;
	private NotificationManager notificationManager;
	private List<KomiNotification> notifications;
	
	public KomiNotificationManager(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notifications = new ArrayList<>();
	}
	
	/**
	 * Add a new notification to the center.
	 * The notification is skipped if it duplicates a shown one or is already stored
	 * 
	 * @param notObj JSON string representing a possible new notification
	 */
	public void add(String notObj) {
		try {
			// An empty string is skipped silently; a null argument throws NullPointerException,
			// which the JSONException handler does not catch.
			if (!notObj.equals("")) {
				KomiNotification notification = KomiNotification.fromJson(notObj);
				// Message id 1 bypasses the duplicate, sender-visibility and stored-message checks
				// and is always posted.
				if (notification.getMessageId() == 1) {
					notifications.add(notification);
					showNotification(notification);
				} else if (!isDuplicate(notification)) {
					
					// Only for a visible sender whose message is not stored yet
					KuchiDao kuchiDao = (KuchiDao) DaoFactory.createDao(context, DaoFactory.DaoType.Kuchi);
					Kuchi kuchi = kuchiDao.findById(notification.getSenderId());
					if (kuchi != null && kuchi.isVisible()) {
						
						KuchikomiDao kuchikomiDao = (KuchikomiDao) DaoFactory.createDao(context, DaoFactory.DaoType.Kuchikomi);
						// A message already stored locally is treated as known, so no notification
						// is posted for it.
						Kuchikomi kuchikomi = kuchikomiDao.findById(notification.getMessageId());
						Log.d("TETE", "kuchi.ismIsListen() : " + kuchi.isVisible());
						if (kuchikomi == null) {
							notifications.add(notification);
							showNotification(notification);
						}
					}
				}
			}
		} catch (JSONException e) {
			// A payload that fails to parse is logged and dropped; nothing is stored or shown.
			Log.e("CKNotifManager - add", "Parsing error : " + e.getMessage());
		}
	}
	
	public void cancelAll() {
		// Cancels by instance id, the same id used by notify in showNotification.
		NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (KomiNotification notification : notifications) {
			notManager.cancel(notification.getInstanceId());
		}
		this.notifications.clear();
	}
	
	/**
	 * A simple method to verify if the current notification is not a duplicated one
	 * 
	 * @param notification The notification to check
	 * @return True if it's a duplicated one, false otherwise
	 */
	private boolean isDuplicate(KomiNotification notification) {
		
		boolean isDuplicate = false;
		
		for (int i = 0; i < notifications.size(); i++) {
			
			KomiNotification currentNotif = notifications.get(i);
			// Duplicates are matched on title, sender and group only; message id and instance id
			// are ignored. A null title, sender or group in a stored entry throws here.
			if (currentNotif.getTitle().equals(notification.getTitle()) && 
				currentNotif.getSender().equals(notification.getSender()) && 
				currentNotif.getGroup().equals(notification.getGroup()))
			{
				isDuplicate = true;
				break;
			}
		}
		
		return isDuplicate; 
	}
	
	/**
	 * Display a new notification
	 * 
	 * @param notification The notification to display
	 */
	private void showNotification(KomiNotification notification) {
		
		// Create a intent which will show the notification list on click
		Intent resultIntent = new Intent(context, KuchikomiListActivity.class);
		resultIntent.putExtra("BUNDLE_INTENT_TYPE_KEY", 1);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addParentStack(KuchikomiListActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, whose extras are overwritten by the latest one.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Wake up the screen while the notification is posted
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
            PowerManager.ACQUIRE_CAUSES_WAKEUP,
        	"TAG");
		
        // The 15000 ms timeout bounds how long the screen stays on if the release below is never
        // reached.
        wl.acquire(15000);
        
        int color = ContextCompat.getColor(context, R.color.background_top_komi);
		// Create the notification, in the app's channel (Android 8+ drops one without it)
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.getInstance().channelId)
			.setContentTitle(notification.getTitle())
			.setContentText(notification.getSender() + " - " + notification.getGroup())
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(resultPendingIntent)
			.setAutoCancel(true)
			.setVibrate(new long[]{200, 100})
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setColor(color);
		// Posting with an instance id already in use replaces that notification instead of adding
		// another.
		notificationManager.notify(notification.getInstanceId(), builder.build());

        wl.release();
	}
}
