/*
 * Handles dialog buttons by mode: mode 0 starts the crash activity's reportIntent, mode 1 makes
 * its reportView visible, and any other mode does nothing here.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

final class CrashReportDialogListener implements DialogInterface.OnClickListener {

	public final int mode;
	final FragmentActivity activity;

	public CrashReportDialogListener(FragmentActivity activity0, int mode0) {
		mode = mode0;
		activity = activity0;
	}

	@Override
	public final void onClick (DialogInterface dialog, int id) {
		switch (mode) {
		case 0: {
			// Modes 0 and 1 require the activity to be a CrashReportActivity, or the cast throws.
			CrashReportActivity a0 = (CrashReportActivity)activity;
			a0.startActivity(a0.reportIntent); break; }
		case 1: {
			((CrashReportActivity)activity).reportView.setVisibility(View.VISIBLE);
			break; }
		}
	}
}
