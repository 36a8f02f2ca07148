/*
 * Handles the file viewer's navigation buttons: mode 0 scrolls back to the first line, and any
 * other mode opens the viewer's popup menu.
 */
package com.cyratia.share.activity;

import android.view.View;

final class NavClickListener implements View.OnClickListener {
	
	public final int mode;
	final FileViewerActivity a; 
	public NavClickListener(FileViewerActivity a0, int mode0) {
		mode = mode0;
		a = a0;
	}
	
	@Override
	public final void onClick (View v) {
		switch (mode) {
		case 0:
			a.scrollToLine(0);
			break;
		default:
			a.popupMenu.open(1,0,0);
			break;
		}
	}
}
