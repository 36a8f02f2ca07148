// The app's shrunk name for androidx's NotificationCompat.BigTextStyle.
package notification;

import androidx.core.app.NotificationCompat;

public class BigTextStyle extends NotificationCompat.BigTextStyle {
}
