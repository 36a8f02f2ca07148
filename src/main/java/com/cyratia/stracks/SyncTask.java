/*
 * Runs account and track work in the background, with doWork as the entry point. The meaning of
 * owner, data and files depends on kind, so each branch casts them to the types its caller passed.
 * The import branch only posts this object to the track's handler; run() then does the import
 * there and ends by posting an ActionRunnable.
 */
package com.cyratia.stracks;

import account.AccountStore;
import dalvofen.TrackReader;
import app.stats.BackgroundTask;

import java.io.File;

/**
 * Background work: kind 0 logs in, kind 1 sends log files, any other kind imports a track from a
 * reader (on the UI thread, as the track logic updates the views).
 */
final class SyncTask extends BackgroundTask implements Runnable
{
	final String name;
	final Object owner;
	final Object data;
	final Object files;
	public final int kind;

	/**
	 * Sends log files: owner is the track, data is the account store and files holds the log
	 * files.
	 */
	public SyncTask(final sTracksTrack track, final AccountStore accountStore, final File[] files, final String name) {
		this.kind = 1;
		this.owner = track;
		this.data = accountStore;
		this.files = files;
		this.name = name;
	}
	
	public SyncTask(final Object owner, final String name, final Object data, final Object files, final int kind) {
		this.kind = kind;
		this.owner = owner;
		this.name = name;
		this.data = data;
		this.files = files;
	}
	
	@Override
	public final void doWork() {
		switch (this.kind) {
		case 0:
			// For login, owner is a DialogActionListener2 whose target is the account store and
			// whose owner is the account activity; name and data are the user name and password. A
			// non-zero connect result clears the stored credentials and logs the service out.
			if (((AccountStore) ((DialogActionListener2)this.owner).target).connect() != 0) {
				((sTracksAccount) ((DialogActionListener2)this.owner).owner).userName = "";
				((sTracksAccount) ((DialogActionListener2)this.owner).owner).userPassword = "";
				((sTracksAccount) ((DialogActionListener2)this.owner).owner).sendServiceCommand("logout", "", null);
			}
			else {
				((sTracksAccount) ((DialogActionListener2)this.owner).owner).userName = SyncTask.this.name;
				((sTracksAccount) ((DialogActionListener2)this.owner).owner).userPassword = (String)SyncTask.this.data;
				((sTracksAccount) ((DialogActionListener2)this.owner).owner).saveConfig(true);
				((sTracksAccount) ((DialogActionListener2)this.owner).owner).sendServiceCommand("login", SyncTask.this.name, null);
				((sTracksAccount) ((DialogActionListener2)this.owner).owner).handler.post(new ActionRunnable(3, this));
			}
			break;
		case 1:
			if (((AccountStore) SyncTask.this.data).connect() != 0) {
				((sTracksBasic) this.owner).showStatus("connect failed");
			}
			else {
				int type = 3;
				// Type 3 is sent when the third file exists and type 2 otherwise, so files needs
				// at least three entries.
				if (!((File[]) SyncTask.this.files)[2].exists()) type = 2;
				if (!((AccountStore) SyncTask.this.data).sendFiles((File[]) SyncTask.this.files, type, SyncTask.this.name)) {
					((sTracksBasic) this.owner).showStatus("sending log files failed");
				}
			}
			break;
		default:
			((sTracksTrack) this.owner).handler.post(this);
		}
	}

	@Override
	public final void run() {
		((sTracksTrack) this.owner).loadingTrack = true;
		((sTracksTrack) this.owner).startTrack(SyncTask.this.name, false);
		((sTracksTrack) this.owner).startRecording();
		((sTracksTrack) this.owner).mapOverlay.clearTrack();
		((sTracksTrack) this.owner).mapOverlay.clearPlannedRoute();
		((TrackReader) SyncTask.this.data).read();
		((sTracksTrack) this.owner).stopRecording();
		((sTracksTrack) this.owner).finishTrack(0, null, null);
		((sTracksTrack) this.owner).activeTrack = null;
		((sTracksTrack) this.owner).loadingTrack = false;
		((sTracksTrack) this.owner).handler.post(new ActionRunnable(13, this));
	}
}
