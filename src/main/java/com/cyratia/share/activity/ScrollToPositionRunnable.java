/*
 * Scrolls the file viewer's list toward line pos, aiming a few rows past it in the direction of
 * travel.
 */
package com.cyratia.share.activity;

final class ScrollToPositionRunnable implements Runnable {

	final FileViewerActivity a;
	final int pos;
	ScrollToPositionRunnable(FileViewerActivity a_, int p_) {
		a = a_;
		pos = p_;
	}
	
	@Override
	public final void run() {
		
		int firstVisible = a.listView.getFirstVisiblePosition();
		int targetPos = pos;
		int midPos = firstVisible + 50;
		
		// jump close to far targets first, then scroll smoothly the rest of the way
		if (targetPos > firstVisible) {
			
			// E.g. with firstVisible 100 and pos 300, 300 is past 150, so the list jumps to 250
			// and then scrolls smoothly to 310.
			if (targetPos > midPos) a.listView.setSelection(targetPos-50);
			
			targetPos += 10;
		}
		
		if (targetPos < firstVisible) {
			
			midPos = firstVisible - 25;
			
			// E.g. with firstVisible 100 and pos 20, 20 is below 75, so the list jumps to 45 and
			// then scrolls smoothly to 15.
			if (targetPos < midPos) a.listView.setSelection(targetPos+25);
			
			targetPos -= 5;
		}
		
		a.listView.smoothScrollToPosition(targetPos);
	}
}
