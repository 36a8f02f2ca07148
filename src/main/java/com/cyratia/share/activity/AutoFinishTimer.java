/*
 * Closes the given ToastActivity when a countdown of millis ends; the one-second ticks are
 * ignored.
 */
package com.cyratia.share.activity;

import android.os.CountDownTimer;

final class AutoFinishTimer extends CountDownTimer {

	final ToastActivity a;
	AutoFinishTimer(ToastActivity a0, long millis) {
		super(millis,1000);
		a = a0;
	}

	@Override
	public final void onFinish() {
		a.finish();
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
