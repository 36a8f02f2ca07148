package com.cyratia.stracks;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	public final int kind;
	final sTracksDialog owner;

	public CancelListener(sTracksDialog owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Kind 0 only dismisses; any other kind cancels currentTask, which must then be set.
		switch (this.kind) {
		case 0:
			dialog.dismiss();
			break;
			
		default:
			this.owner.currentTask.cancel();
		}
	}
}
