// The app's shrunk name for androidx's NotificationCompat.Builder: hands on to it, with the
// no-argument forms of setOngoing, setOnlyAlertOnce and setSilent that the app calls.
package notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

public class NotificationBuilder extends NotificationCompat.Builder {
	public final ArrayList<NotificationCompat.Action> actions;

	public NotificationBuilder(Context context, String channelId) {
		super(context, channelId);
		actions = mActions;
	}

	public NotificationBuilder setOngoing() {
		setOngoing(true);
		return this;
	}

	public NotificationBuilder setOnlyAlertOnce() {
		setOnlyAlertOnce(true);
		return this;
	}

	public NotificationBuilder setSilent() {
		setNotificationSilent();
		return this;
	}
}
