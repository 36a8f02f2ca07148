/*
 * Runs one of several jobs on a worker thread, chosen by an integer kind, and casts the shared
 * target object to the type that kind expects. Jobs that must change views post a runnable to the
 * target's handler or run it on the UI thread instead of touching views here, and they pass this
 * task along so the runnable can read target back. Kinds 0, 1 and the default only wait and then
 * post a follow-up action. The others do account, token, tile download, update or remote data
 * work, so kind and target must be built as a matching pair or a cast throws ClassCastException.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.os.PowerManager;
import android.widget.CheckBox;
import android.widget.EditText;

import account.AccountStore;
import app.dialog.CustomDialogFragment;
import app.net.HttpDownloader;

final class BackgroundTask extends app.stats.BackgroundTask {

	/**
	 * Selects the branch in doWork; any value outside 0 to 9 takes the default branch, which
	 * expects an sTracksTrack target.
	 */
	public final int kind;
	/**
	 * Its runtime type depends on kind: ItemClickListener for 0, DialogCancelListener for 1,
	 * DialogClickListener for 2 and 3, sTracksConfig for 4, DialogActionListener2 for 5,
	 * DialogActionListener for 6 and 7, sTracksInit for 8, sTracksLayout for 9, and sTracksTrack
	 * otherwise.
	 */
	final Object target;
	
	public BackgroundTask(int mode, Object target) {
		this.kind = mode;
		this.target = target;
	}

	@Override
	public void doWork() {
		switch(kind) {
		case 0:
			// One-second delay before posting; an interrupt only ends the wait early, and the post
			// still happens.
			try { Thread.sleep(1000); } catch(InterruptedException e) {}
			((ItemClickListener) target).owner.handler.post(new ActionRunnable(0, this));
			break;
		case 1:
			try { Thread.sleep(1000); } catch(InterruptedException e) {}
			((RowTouchHandler)(((DialogCancelListener) target).owner)).handler.post(new ActionRunnable(1, this));
			break;
		case 2:
			// The account store is finished and the done text shown only when connect returns 0;
			// any other result leaves the status as it was.
			if(((AccountStore)(((DialogClickListener) target).payload)).connect() == 0) { 
				((AccountStore)(((DialogClickListener) target).payload)).finish();
				((sTracksAccount)(((DialogClickListener) target).dialog)).showStatus(((sTracksAccount)(((DialogClickListener) target).dialog)).doneText);
			}
			break;
		case 3:
			String email = ((EditText)(((DialogClickListener) target).payload)).getText().toString().trim().toLowerCase();
			if(email.equals(""))
				((sTracksAccount)(((DialogClickListener) target).dialog)).showStatus(((sTracksAccount)(((DialogClickListener) target).dialog)).enterEmailText);			
			else {
				// A new account connection is built on each click, aimed at the dialog's primary
				// host with the device id as client and the entered address as user.
				AccountStore task = new AccountCallback((sTracksAccount)(((DialogClickListener) target).dialog), (sTracksAccount)(((DialogClickListener) target).dialog), ((sTracksAccount)(((DialogClickListener) target).dialog)).appVersion, 0);
				task.setHost(((sTracksAccount)(((DialogClickListener) target).dialog)).primaryHost);
				task.setPort(9667);
				task.setClientId(((sTracksAccount)(((DialogClickListener) target).dialog)).deviceId);
				task.setUser(email);
				task.setOption("no_check");
				String oemail = "";
				// oemail stays empty when connect fails or returns no address, and then no dialog
				// is shown.
				if(task.connect() == 0)
					oemail = task.getMailAddress();
				if(!oemail.equals("")) {				
					// The message is German when the language setting is "Deutsch" and English
					// otherwise; the OK button hands this same connection to a mode-0
					// DialogClickListener, and the dialog is shown by posting a UiTask because
					// this code is off the UI thread.
					CustomDialogFragment md = new CustomDialogFragment(((sTracksAccount)(((DialogClickListener) target).dialog)), "sTracks");	    			    			
					if(((sTracksAccount)(((DialogClickListener) target).dialog)).language.equals("Deutsch"))
						md.setMessage("Ein neues Passwort wird an folgende Adresse gesendet:\n\n" + oemail + "\n" + "\n" + "Bitte sobald wie moeglich durch " + "ein eigenes Passwort ersetzen.\n");	    			    			
					else
						md.setMessage("A new password will be sent by email to\n\n" + oemail + "\n" + "\n" + "Please replace it as soon as " + "possible by a new password.\n");
					md.setPositiveButton(((sTracksAccount)(((DialogClickListener) target).dialog)).okText, new DialogClickListener(((sTracksAccount)(((DialogClickListener) target).dialog)), task, 0));
					md.setNegativeButton(((sTracksAccount)(((DialogClickListener) target).dialog)).cancelText, null);						
					md.setOnCancelListener(new CancelListener(md, 0));			    					        				
					((sTracksAccount)(((DialogClickListener) target).dialog)).handler.post(new UiTask(((sTracksAccount)(((DialogClickListener) target).dialog)), md, 1));
				}
			}
			break;
		case 4:
			// refreshToken fills these three slots, and slots 0 and 1 joined by a space become the
			// user name; with no refresh token all three stay empty but are still posted to the
			// UI.
			String[] token_data = new String[] {"", "", ""};
			if(((sTracksConfig) target).stravaRefreshToken != null && !((sTracksConfig) target).stravaRefreshToken.equals("")) {					
				((sTracksConfig) target).stravaCallback.refreshToken(token_data);						
				// A null access token after the refresh counts as failure: the error is shown and
				// the config is not saved.
				if(((sTracksConfig) target).stravaCallback.getAccessToken() == null) {
					((sTracksConfig) target).showMessage("Strava Error", ((sTracksConfig) target).stravaCallback.getError());
				}
				else {							
					((sTracksConfig) target).stravaUser = (token_data[0] + " " + token_data[1]);
					((sTracksConfig) target).saveConfig(true);
				}						
			}				
			((sTracksConfig) target).handler.post(new UiTask(this, token_data, 2));				
			break;
		case 5:
			((DialogActionListener2) target).owner.runOnUiThread(new DialogRunnable(this, 0));	    		
			// Checks the 19 slots 0 to 18 and skips null ones; input and extra must both hold at
			// least 19 entries, matched by index, and the long code is cut to an int.
			for(int i = 0; i <= 18; i++) {
				if(((CheckBox[]) (((DialogActionListener2) target).input))[i] != null) {
					if(((CheckBox[]) (((DialogActionListener2) target).input))[i].isChecked()) {
						int code = (int) (((long[])(((DialogActionListener2) target).extra))[i]);
						((DialogActionListener2) target).owner.runOnUiThread(new PostRunnable(code, i, 1, this));	    	        						
	    				((DialogActionListener2) target).owner.mapView.downloadTiles(i, code);	    						    				
					}
				}
			}	 
			// The pause comes after all values are set, then the closing UI step (which refreshes
			// the layout on the UI thread) is posted.
			try { Thread.sleep(1000); } catch(InterruptedException e) {}
			((DialogActionListener2) target).owner.runOnUiThread(new DialogRunnable(this, 1));	    		
			break;
		case 6:				
			((DialogActionListener) target).dialog.updater.setHost(((DialogActionListener) target).dialog.secondaryHost);			
			((DialogActionListener) target).dialog.updater.setAppName("stracks_devel");
	    	((DialogActionListener) target).dialog.updater.checkVersion();
	    	((DialogActionListener) target).dialog.updater.startUpdate(false, -1);
			break;				
		case 7:
			((DialogActionListener) target).dialog.openWayPointMap("Home", false);
			break;
		case 8:
			float remote_version;
			boolean check_software_update;

			((sTracksInit) target).logMessage("");
			((sTracksInit) target).logMessage("check_for_updates");
			((sTracksInit) target).updater.reset();
			// ANT info is added only when antState is 1 and the info is not null; the status
			// message is always added.
			if(((sTracksInit) target).antState == 1 && ((sTracksInit) target).antInfo != null)
				((sTracksInit) target).updater.addParameter("&ant=" + ((sTracksInit) target).antInfo);
			((sTracksInit) target).updater.addParameter("&msg=" + ((sTracksInit) target).statusMessage);

			remote_version = ((sTracksInit) target).updater.getRemoteVersion();
			String remote_build_time = ((sTracksInit) target).updater.getRemoteBuildTime();

			((sTracksInit) target).logMessage("client_version = " + ((sTracksInit) target).appVersion);
			((sTracksInit) target).logMessage("remote_version = " + remote_version);
			((sTracksInit) target).logMessage("");
			((sTracksInit) target).logMessage("local_build_time  = " + ((sTracksInit) target).buildTime);
			((sTracksInit) target).logMessage("remote_build_time = " + remote_build_time);
			((sTracksInit) target).logMessage("");

			check_software_update = false;                
			// Three exclusive paths: updates disabled only logs, developer mode compares build
			// times, and otherwise version numbers decide, for example remote 2.5 against local
			// 2.4 starts an update.
			if(!sTracksRoot.updateEnabled) {
				((sTracksInit) target).logMessage("No Software Update (play version)");											
				((sTracksInit) target).logMessage("");
			}
			else if(sTracksRoot.developerMode) {
				// Build times are compared as strings, so a remote build counts as newer only when
				// its text sorts after the local one.
				if(remote_build_time.compareTo("" + ((sTracksInit) target).buildTime) > 0) {
					check_software_update = true;
					((sTracksInit) target).logMessage("developer update");					
					((sTracksInit) target).developerUpdate = true;
					((sTracksInit) target).updater.startUpdate(true, -1);
				}
			}
			else {
				if(remote_version > ((sTracksInit) target).appVersion) {
					check_software_update = true;
					((sTracksInit) target).logMessage("update");
					((sTracksInit) target).updater.startUpdate(true, remote_version);
				}				
			}
			
			// With no update started, a pending view takes priority; only without one is power
			// save mode checked and a warning dialog posted.
			if(!check_software_update) { 		
		    	if(((sTracksInit) target).hasPendingView) {
		    		((sTracksInit) target).showView(((sTracksInit) target).pendingView);
		    	}
		    	else {
					PowerManager pwrm = (PowerManager) ((sTracksInit) target).getSystemService(Context.POWER_SERVICE);
					if (pwrm.isPowerSaveMode()) {
						final CustomDialogFragment md = new CustomDialogFragment(((sTracksInit) target), "Energiesparmodus");
						md.setMessage("Ein aktivierter Energiespar-\n"
						+ "modus kann zu Problemen\n"
						+ "bei der Datenaufzeichnung\n"
						+ "f\u00fchren. Bitte deaktivieren\n"
						+ "Sie den Energiesparmodus\n"
						+ "in den Systemeinstellungen.\n");
						md.setPositiveButton(((sTracksInit) target).okText, new DialogActionListener(((sTracksInit) target), 15));
						md.setNegativeButton(((sTracksInit) target).cancelText, null);	
						((sTracksInit) target).handler.post(new UiTask(((sTracksInit) target), md, 5));
					}
		    	}
			}
			
			break;
		case 9:
			// code starts empty and is always written to remoteDataValue, so a failed download
			// replaces an earlier value with the empty string.
			String code = "";
			HttpDownloader task = new HttpDownloader(((sTracksLayout) target).remoteDataUrl);
			String[] arg = task.readLines();
			// A null or empty reply shows the downloader's error and leaves the value empty;
			// otherwise only the first line is kept and shown in the remote data field.
			if(arg == null || arg.length == 0)
				((sTracksLayout) target).showError(task.getError());
			else
				code = arg[0];			
			((sTracksLayout) target).remoteDataValue = code;
			break;
		default:
			// The default kind waits 2.5 seconds, then posts action 12 to the track's handler.
			try { Thread.sleep(2500); } catch(InterruptedException e) {}
			((sTracksTrack) target).handler.post(new ActionRunnable(12, this));
			break;
		}
	}
}
