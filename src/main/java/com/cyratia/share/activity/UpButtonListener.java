/*
 * Click handler for the explorer's header button: in mode 0 it moves up one folder, in any other
 * mode it opens the owner's popup menu.
 */
package com.cyratia.share.activity;

import android.view.View;

import java.io.File;

final class UpButtonListener implements View.OnClickListener {

	final FileExplorerActivity owner;
	public final int mode;

	public UpButtonListener(FileExplorerActivity owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}


	@Override
	public final void onClick(View view) { 
		switch (mode) {
		case 0: 
			File parent = owner.currentDir.getParentFile();
			// Climbing stops at the filesystem root, where there is no parent, and in a folder
			// whose name equals owner.packageName, which acts as the top of the browsable tree.
			if ((parent != null) && (!owner.currentDir.getName().equals(owner.packageName))) {
				owner.navigateTo(parent);
			}
			break;
		default:
			owner.popupMenu.show(1, 0, 0);
		}
	}
}
