/*
 * Shows the message s as a short toast on the given context; both branches are the same, so the
 * mode never changes the result.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

	public final int mode;
	final Context a;
	final String s;
	public ToastRunnable(Context a0, String s0, int mode0) {
		mode = mode0;
		a = a0; s = s0;
	}
	
	@Override
	public final void run() {
		switch (mode) {
		case 0:
			Toast.makeText(a, s, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(a, s, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
