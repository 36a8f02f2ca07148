/*
 * Applies the default field set at index to the layout when a dialog button is clicked, then
 * resumes recording. Kinds other than 0 mute sTracksRoot change notifications while the fields are
 * being set.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

final class LayoutSelectionListener implements DialogInterface.OnClickListener
{
	final sTracksDialog dialog;
	final int index;
	public final int kind;

	public LayoutSelectionListener(final sTracksLayout dialog, final int index, final int kind) {
		this.kind = kind;
		this.dialog = dialog;
		this.index = index;
	}
	
	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which) {
		switch (this.kind) {
		case 0:
			LayoutSelectionListener.this.dialog.setDefaultFields(LayoutSelectionListener.this.index);
			LayoutSelectionListener.this.dialog.resumeRecording();
			break;
		default:
			// Notifications are switched back on afterwards, whatever their value was before.
			sTracksRoot.notifyChanges = false;
			LayoutSelectionListener.this.dialog.setDefaultFields(LayoutSelectionListener.this.index);
			sTracksRoot.notifyChanges = true;
			LayoutSelectionListener.this.dialog.resumeRecording();
		}
	}
}
