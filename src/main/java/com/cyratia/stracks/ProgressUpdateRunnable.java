/*
 * Sets the task's progress dialog maximum, in kilobytes as passed by BitmapSendTask.onTotalSize,
 * when the handler runs it.
 */
package com.cyratia.stracks;

final class ProgressUpdateRunnable implements Runnable
{

	final int progress;
	final BitmapSendTask task;

	@Override
	public final void run() {
		this.task.progress.setMax(this.progress);
	}

	ProgressUpdateRunnable(BitmapSendTask task, int progress)
	{
		this.task = task;
		this.progress = progress;
	}
}
