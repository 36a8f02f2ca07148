/*
 * Turns the map's radar layer on or off. When enabling before the radar notice has been shown, it
 * first posts a ToastRunnable naming the radar source.
 */
package com.cyratia.stracks;

final class SetFlagTask implements Runnable {
	final boolean flag;
	final MainMenuClickListener listener;

	@Override
	public void run()
	{
		if (this.flag && !this.listener.owner.radarNoticeShown)
			this.listener.owner.handler.post(new ToastRunnable(1, this.listener.owner, "rainviewer.com"));
		this.listener.owner.mapView.setRadarEnabled(this.flag);
	}

	SetFlagTask(MainMenuClickListener menu, boolean flag) {
		this.listener = menu;
		this.flag = flag;
	}
}
