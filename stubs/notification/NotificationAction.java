// The app's shrunk name for androidx's NotificationCompat.Action: a text button without an icon.
package notification;

import android.app.PendingIntent;

import androidx.core.app.NotificationCompat;

public class NotificationAction extends NotificationCompat.Action {
	public NotificationAction(CharSequence title, PendingIntent intent) {
		super(0, title, intent);
	}
}
