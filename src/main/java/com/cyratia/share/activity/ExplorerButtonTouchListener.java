/*
 * Touch handling for the explorer's bottom buttons: the background turns pressedColor on
 * ACTION_DOWN and back to normalColor on ACTION_UP, and only the release runs the button's action.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class ExplorerButtonTouchListener implements View.OnTouchListener {

	final ExplorerButton owner;

	ExplorerButtonTouchListener(ExplorerButton owner) { // explorer buttons
		this.owner = owner;
	}

	@Override public final boolean onTouch(View v, MotionEvent e) { // explorer buttons
		Button bt = (Button)v;
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			bt.setBackgroundColor(owner.explorer.pressedColor);
		}
		if(e.getAction() == MotionEvent.ACTION_UP) {
			bt.setBackgroundColor(owner.explorer.normalColor);
			Intent intent;
			ExplorerDialog ed = (ExplorerDialog)owner;
			// Going up from "/" does nothing, because getParentFile returns null there and
			// navigateTo ignores null.
			switch(ed.mode) {
				case 0: // up
					ed.owner.navigateTo(ed.owner.currentDir.getParentFile());
					break;
				case 1: // root
					ed.owner.navigateTo(ed.owner.rootDir);
					break;
				default: // exit
					intent = new Intent();
					intent.putExtra("dir_path", ed.owner.currentDir.getPath());
					ed.owner.setResult(Activity.RESULT_OK, intent);
					ed.owner.finish();
					break;
			}
		}
		// Returning true consumes every event, so the release handled here takes the place of a
		// normal click.
		return true;
	}

}
