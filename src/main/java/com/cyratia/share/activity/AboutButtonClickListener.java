/*
 * Click handler for the about screen: it hands back a result Intent and closes the activity.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class AboutButtonClickListener implements View.OnClickListener {

	final AboutActivity activity;
	final boolean isCancel;

	@Override public final void onClick(View v) {
		Intent result = new Intent();
		if(isCancel) result.putExtra("extra_about_result", "cancel");
		else result.putExtra("extra_about_result", "uninstall");
		// Both buttons report RESULT_OK, so the caller tells cancel from uninstall only by the
		// extra_about_result string.
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}

	AboutButtonClickListener(AboutActivity activity, boolean isCancel) {
		this.activity = activity;
		this.isCancel = isCancel;
	}

}
