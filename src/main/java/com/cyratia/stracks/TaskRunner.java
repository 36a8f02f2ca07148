/*
 * Runs background work chosen by kind. 1 lets an account process the crash report file, 2 fetches
 * user and bookmark lists for a web view, 0 sends a crash command after 2 s, and others wait 1.5
 * s. All but kind 1 close a ProgressDialog owner.
 */
package com.cyratia.stracks;

import account.AccountStore;
import app.dialog.ProgressDialog;
import app.net.HttpDownloader;
import app.stats.BackgroundTask;
import app.util.ProtocolCodes;

final class TaskRunner extends BackgroundTask {
	
	@Override
	public final void doWork() {
		
		switch (this.kind)
		{
		// move the input file once the account has processed it
		case 1:
			// Processing runs only when the account reports no error, and the file is renamed only
			// if processing succeeded, so a failed file stays in place.
			if (((AccountStore) this.owner).getError() == 0) {
				if (((AccountStore) this.owner).processFile(this.target.crashReportFile)) {
					this.target.crashReportFile.renameTo(this.target.crashReportLogFile);
				}
			}
			break;
			
		// load user and bookmark lists and open them in a web view
		case 2:			
			String server = ProtocolCodes.appendAndBuild(new StringBuilder(), ((sTracksDialog) this.target).baseUrl, "/biking/");
			String[] users = new String[] {};
			String[] bookmarks = new String[] {};
			
			// An empty user name skips both downloads, so the list holds just the overview entry.
			if (!((sTracksDialog) this.target).userName.equals("")) {
				HttpDownloader d1 = new HttpDownloader(server + "users.cgi");
				users = d1.readLines();			
				// A failed read shows the downloader's error and goes on with an empty list rather
				// than null.
				if (users == null) {
					((sTracksDialog) this.target).showStatus(d1.getError());
					users = new String[] {};
				}
				
				HttpDownloader d2 = new HttpDownloader(ProtocolCodes.startBuilder(server).append(((sTracksDialog) this.target).userName).append("/bookmarks.cgi").toString());
				bookmarks = d2.readLines();			
				if (bookmarks == null) {
					((sTracksDialog) this.target).showStatus(d2.getError());
					bookmarks = new String[] {};
				}
			}

			((sTracksDialog) this.target).logMessage("");
			((sTracksDialog) this.target).logMessage("bookmarks");
			String allList = "";
			// One slot for the overview entry, then one per user and one per bookmark line.
			String[] splitList = new String[1 + users.length + bookmarks.length]  ;
			int enumIndex = 0;
			splitList[enumIndex++] = androidx.fragment.app.TextJoins.join("Overview Map   url=", server, "index.html;") ;
			((sTracksDialog) this.target).logMessage(splitList[enumIndex-1]);
			for (int i = 0; i<users.length; i++) {
				// Each user gets an entry named after the user whose url is the server address
				// plus that name.
				splitList[enumIndex++] = ProtocolCodes.concatStrings(users[i] + " url=" + server + users[i], ";") ;
				((sTracksDialog) this.target).logMessage(splitList[enumIndex-1]);
			}
			for (int i = 0; i<bookmarks.length; i++)
				splitList[enumIndex++] = bookmarks[i];			
			// Entries are joined in order with nothing added between them, so each entry's own ";"
			// ends it.
			for (int i = 0; i<splitList.length; i++)
				allList = ProtocolCodes.startBuilder(allList).append(splitList[i]).toString();
			
			final String allListFinal = allList;
			final CharSequence[] bookNames = new CharSequence[splitList.length];
			final String[] bookUrls = new String[splitList.length];
			// Each entry is split into a name before "url=" and a url up to the first ";": "Tour
			// url=a/b;" gives "Tour" and "a/b".
			for (int i = 0; i<splitList.length; i++)
			{
				String entry = splitList[i];
				int urlfrom = entry.indexOf("url=");
				int urlTo = entry.indexOf(";");
				if (urlfrom == -1)
					bookNames[i] = "";
				else
					bookNames[i] = entry.substring(0, urlfrom).trim();
				
				if (urlTo == -1)
					bookUrls[i] = entry.substring(urlfrom + 4).trim();
				else
					bookUrls[i] = entry.substring(urlfrom + 4, urlTo).trim();
			}
			
			((sTracksDialog) this.target).handler.post(new UiRunnable(this, server, allListFinal));
			break;
			
		// Label order does not matter: kind 0 still runs its own case, and only kinds other than
		// 0, 1 and 2 come here.
		default:
			try {
				// An interrupted sleep is ignored and the dialog is still closed.
				Thread.sleep(1500);
			} catch (InterruptedException e1) {
			}
			((ProgressDialog) this.owner).close();
			break;
			
		case 0:
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			// The crash command goes to the service after the delay, and the dialog closes only
			// afterwards.
			this.target.sendServiceCommand("crash", "", null);
			((ProgressDialog) this.owner).close();
			break;
		}
	}
	
	/**
	 * Cast to sTracksDialog for kind 2; kinds 0 and 1 use it as sTracksBasic.
	 */
	final sTracksBasic target;
	/**
	 * An AccountStore for kind 1 and a ProgressDialog otherwise; for kind 2 UiRunnable closes it.
	 */
	final Object owner;
	public final int kind;
	
	public TaskRunner(sTracksDialog target, Object owner, int kind) {
		this.target = target;
		this.kind = kind;
		this.owner = owner;
	}
}
