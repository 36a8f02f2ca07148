package com.cyratia.stracks;

import app.dialog.CustomToast;

/**
 * Shows message as a toast styled by kind, or as a timed message for any other kind; kind -1
 * shows the timed dialog with a title.
 */
final class ToastRunnable implements Runnable
{
	final sTracksDialog dialog;
	final String message;
	public final int kind;
	final String title;
	final long timeout;

	public ToastRunnable(final int kind, final sTracksDialog dialog, final String message) {
		this.kind = kind;
		this.dialog = dialog;
		this.message = message;
		this.title = null;
		this.timeout = 0L;
	}

	/** Kind -1: the timed message dialog of showToast. */
	public ToastRunnable(final sTracksDialog dialog, final String message, final String title, final long timeout) {
		this.kind = -1;
		this.dialog = dialog;
		this.message = message;
		this.title = title;
		this.timeout = timeout;
	}
	
	@Override
	public final void run() {
		switch (this.kind) {
		case -1:
			dialog.showTimedDialog(this.timeout, this.message, this.title);
			break;
		case 0:
			final CustomToast toast1 = new CustomToast(dialog.appContext, this.message, 2131099828);
			// -16777216 is opaque black (0xFF000000).
			toast1.setColor(-16777216);
			toast1.show();
			break;
		case 1:
			final CustomToast toast2 = new CustomToast(dialog.appContext, this.message, 2131099828);
			toast2.setColor(-16777216);
			// Duration 1 is the long toast length.
			toast2.setDuration(1);
			toast2.show();
			break;
		case 2:
			final CustomToast toast3 = new CustomToast(dialog.appContext, this.message, 2131099823);
			toast3.show();
			break;
		default:
			dialog.showToast(0L, this.message, null);
		}
	}
}
