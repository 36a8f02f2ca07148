package com.cyratia.stracks;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress bar with its message line, as LabelRunnable's mode 2 updates them.
 */
final class ProgressPanel
{
	/**
	 * Both fields start null and must be set before an update.
	 */
	ProgressBar progressBar;
	TextView messageView;
}
