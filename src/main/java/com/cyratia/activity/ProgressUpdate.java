/*
 * Runnable that sets an import job's progress bar to a fixed value, cutting the float toward zero,
 * so 42.9 shows as 42.
 */
package com.cyratia.activity;

final class ProgressUpdate implements Runnable {
	final ImportJob progressBar;
	final float progress;

	ProgressUpdate(final ImportJob progressBar, final float progress) {
		this.progressBar = progressBar;
		this.progress = progress;
	}

	@Override
	public final void run() {
		progressBar.bar.setProgress((int) progress);
	}
}
