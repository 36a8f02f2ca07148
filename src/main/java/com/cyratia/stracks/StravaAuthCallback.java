package com.cyratia.stracks;

import android.content.SharedPreferences;

import strava.StravaCallback;

/**
 * The main screen's Strava client: register() hands it the login stored in the preferences,
 * setAccessCode() exchanges the sign-in code in the background. New tokens go to the main
 * screen's fields and to the preferences sTracksPrefsFile, which the track list reads.
 */
final class StravaAuthCallback extends StravaCallback {
	final sTracksActivity parent;

	StravaAuthCallback(sTracksActivity parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void register() {
		SharedPreferences prefs = parent.getSharedPreferences("sTracksPrefsFile", 0);
		// These keys must match the ones onTokenRefreshed writes.
		setAccessToken(prefs.getString("strava_access_token", ""));
		setRefreshToken(prefs.getString("strava_refresh_token", ""));
		setExpiresAt(prefs.getLong("strava_expires_at", 0));
	}

	@Override
	public final void setAccessCode(final String code) {
		// onActivityResult hands the code over on the UI thread; the exchange goes over the network.
		new app.stats.BackgroundTask() {
			@Override
			public void doWork() {
				// The qualified super call reaches StravaCallback's exchange; an unqualified call
				// would land in this override and start tasks endlessly.
				StravaAuthCallback.super.setAccessCode(code);
			}
		}.start();
	}

	@Override
	public final void onTokenRefreshed(String accessToken, String refreshToken, long expiresAt) {
		parent.stravaToken = accessToken;
		parent.stravaRefreshToken = refreshToken;
		parent.stravaExpiry = expiresAt;
		// A refresh without an athlete name keeps the stored user.
		if (!getAthleteName().equals("")) parent.stravaUser = getAthleteName();

		SharedPreferences.Editor editor = parent.getSharedPreferences("sTracksPrefsFile", 0).edit();
		editor.putString("strava_access_token", accessToken);
		editor.putString("strava_refresh_token", refreshToken);
		editor.putLong("strava_expires_at", expiresAt);
		editor.putString("strava_user", parent.stravaUser);
		// commit writes before it returns, unlike apply.
		editor.commit();
	}
}
