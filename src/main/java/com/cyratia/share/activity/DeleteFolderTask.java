/*
 * Deletes a folder tree through the explorer activity. It then keeps the progress dialog up
 * another 1.5 seconds before dismissing it and posting action 1 to the activity's handler.
 */
package com.cyratia.share.activity;

import java.io.File;

import app.dialog.ProgressDialog;
import app.stats.BackgroundTask;

final class DeleteFolderTask extends BackgroundTask {
	
	final FileExplorerActivity a;
	final File f;
	final ProgressDialog P;
	DeleteFolderTask(FileExplorerActivity a0, File f0, ProgressDialog pdp) {
		a = a0;
		f = f0;
		P = pdp;
	}
	
	@Override
	public final void doWork() {
		
		a.deleteRecursive(f);
		
		// An interrupt only cuts the pause short; deletion is already done and the dialog is still
		// dismissed.
		try { Thread.sleep(1500); } catch (InterruptedException ie) {}
		
		P.dismiss();
		
		a.handler.post(new ActionRunnable(1, this));
	}
}
