// The app's shrunk name for androidx's NotificationCompat.DecoratedCustomViewStyle.
package notification;

import androidx.core.app.NotificationCompat;

public class NotificationStyle extends NotificationCompat.DecoratedCustomViewStyle {
}
