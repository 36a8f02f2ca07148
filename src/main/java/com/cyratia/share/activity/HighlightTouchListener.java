/*
 * Gives touched views a pressed look chosen by mode. Mode 0 paints a color-picker button dark gray
 * with white text on touch down, then runs DelayedButtonAction for it 500 ms later. Mode 1
 * switches between the file explorer's pressedColor and bgColor on down and up. Any other mode
 * does the same with the file viewer's accentColor and titleBgColor.
 */
package com.cyratia.share.activity;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

final class HighlightTouchListener implements View.OnTouchListener {

	public final int mode;
	final FragmentActivity activity;

	public HighlightTouchListener(FragmentActivity activity0, int mode0) {
		mode = mode0;
		activity = activity0;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (mode) {
		case 0: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(0xff707070);
				Button b = (Button)v;
				b.setTextColor(0xffffffff);
				// new Handler() binds to the looper of the thread delivering the touch, so the
				// delayed action runs on that thread.
				new Handler().postDelayed(new DelayedButtonAction(this,v), 	500);
			}
			break; }
		case 1: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(((FileExplorerActivity)activity).pressedColor);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(((FileExplorerActivity)activity).bgColor);
			}
			break; }
		default: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(((FileViewerActivity)activity).accentColor);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(((FileViewerActivity)activity).titleBgColor);
			}
			break; }
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
