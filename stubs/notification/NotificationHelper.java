// The app's shrunk name for androidx's NotificationManagerCompat: hands on to it.
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationHelper {
	final NotificationManagerCompat manager;

	NotificationHelper(NotificationManagerCompat manager) {
		this.manager = manager;
	}

	public static NotificationHelper from(Context context) {
		return new NotificationHelper(NotificationManagerCompat.from(context));
	}

	public void createNotificationChannel(NotificationChannel channel) {
		manager.createNotificationChannel(channel);
	}

	/**
	 * createChannel is not a NotificationManagerCompat method; in this stub it does just what
	 * createNotificationChannel does.
	 */
	public void createChannel(NotificationChannel channel) {
		manager.createNotificationChannel(channel);
	}

	public void notify(int id, Notification notification) {
		manager.notify(id, notification);
	}

	public void cancel(int id) {
		manager.cancel(id);
	}
}
