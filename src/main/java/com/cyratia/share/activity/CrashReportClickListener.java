/*
 * Handles crash-report buttons: mode 0 just closes the activity, and any other mode first starts
 * its reportIntent and then closes it.
 */
package com.cyratia.share.activity;

import android.view.View;

final class CrashReportClickListener implements View.OnClickListener {

	public final int mode;
	final CrashReportActivity a; 
	public CrashReportClickListener(CrashReportActivity a0, int mode0) {
		mode = mode0;
		a = a0;
	}
	@Override
	public final void onClick (View v) {
		switch (mode) {

		case 0:
			a.finish();
			break;

		default:
			a.startActivity(a.reportIntent);
			a.finish();
			
		break;
		}
	}
}
