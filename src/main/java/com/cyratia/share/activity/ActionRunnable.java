/*
 * Deferred action whose kind picks the job run performs, 0 for a color picker and 1 for a folder
 * deletion task; target must be the type that case casts it to.
 */
package com.cyratia.share.activity;

final class ActionRunnable implements Runnable {

	final Object target;
	public final int kind;

	public ActionRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override public final void run() {
		switch (kind) {
			case 0:  // ColorPickerActivity
				ColorPickerActivity ca = (ColorPickerActivity)target;
				int x0 = ca.selectedView.getLeft();
				// Leaves 1.5 cells left of the selection: a left edge of 300 with cellSize 100
				// gives 150, and negative results clamp to 0.
				int scrollX = (int)(x0 - ca.cellSize*1.5f);
				if(scrollX < 0) scrollX = 0;
				ca.scrollView.smoothScrollTo(scrollX, 0);
				break;
			case 1: // DeleteFolderTask
				DeleteFolderTask dft = (DeleteFolderTask)target;
				dft.a.refreshList();
				break;
		}
	}


}
