package com.cyratia.stracks;

/**
 * Kind 0 shows the download dialog, every other kind closes it and refreshes the layout.
 */
final class DialogRunnable implements Runnable
{
	final BackgroundTask task;
	public final int kind;

	@Override
	public final void run() {
		switch (this.kind)
		{
			case 0:
				((DialogActionListener2) this.task.target).owner.downloadDialog.showDialogDefault();
				break;
				
			default:
				((DialogActionListener2) this.task.target).owner.downloadDialog.close();
				((DialogActionListener2) this.task.target).owner.refreshLayout();
				break;
		}
	}
	
	public DialogRunnable(BackgroundTask task, int kind) {
		this.task = task;
		this.kind = kind;
	}
}
