/*
 * On a token refresh, copies the new tokens and expiry onto the activity, shows the expiry time in
 * a toast and saves all three to preferences; an empty result only shows a status line.
 */
package com.cyratia.activity;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

import strava.StravaCallback;

final class StravaTokenCallback extends StravaCallback {
	final TrackListActivity activity;

	StravaTokenCallback(TrackListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onTokenRefreshed(String accessToken, String refreshToken, long expiresAt) {
		activity.stravaAccessToken = accessToken;
		activity.stravaRefreshToken = refreshToken;
		activity.stravaExpiresAt = expiresAt;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		// expiresAt is in seconds, so it is multiplied by 1000 to give the milliseconds the date
		// formatter expects.
		activity.uiHandler.post(new ShowToastRunnable(1, activity, "Strava Token Refresh\n" + formatter.format(expiresAt * 1000L)));

		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putString("strava_access_token", activity.stravaAccessToken);
		editor.putString("strava_refresh_token", activity.stravaRefreshToken);
		editor.putLong("strava_expires_at", activity.stravaExpiresAt);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();		
	} 

	@Override
	public final void onEmpty() { 
		activity.showStatus("downloadActivity: txt =  null");
	}
}
