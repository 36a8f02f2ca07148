package strava;

import android.location.Location;

import app.net.StravaUploader;

import dalvofen.FileStore;
import dalvofen.TrackReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Client of the Strava web API: token exchange and refresh, athlete totals, the activity list,
 * activity download as a track file, upload (through app.net.StravaUploader) and upload status.
 * Each call leaves its body in getResponse() (null when it failed) and the reason in
 * getErrorMessage() ("" when it worked). An expired access token is refreshed before the call;
 * subclasses store the new tokens in onTokenRefreshed.
 */
public class StravaCallback {

	/** Where the API is; runs and tests point it at the stand-in server. */
	public static String baseUrl = "https://www.strava.com";
	public static String clientId = "YOUR_CLIENT_ID";
	public static String clientSecret = "YOUR_CLIENT_SECRET";

	String accessToken = "";
	String refreshToken = "";
	long expiresAt;
	String response;
	String errorMessage = "";
	String athleteId = "";
	final String[] athlete = {"", "", ""};
	int trackCount;
	float totalDistance;
	float totalAscent;

	public StravaCallback() {
	}

	/** New tokens arrived (expiresAt in epoch seconds). */
	public void onTokenRefreshed(String accessToken, String refreshToken, long expiresAt) {
	}

	/** A download brought no data. */
	public void onEmpty() {
	}

	/** Hook at the app's start with a stored login; the main screen's client loads it there. */
	public void register() {
	}

	public final void setAccessToken(String token) { accessToken = token; }
	public final void setRefreshToken(String token) { refreshToken = token; }
	public final void setExpiresAt(long seconds) { expiresAt = seconds; }
	public final String getAccessToken() { return accessToken; }
	public final String getResponse() { return response; }
	public final String getErrorMessage() { return errorMessage; }
	/**
	 * The same value as getErrorMessage.
	 */
	public final String getError() { return errorMessage; }
	public final int getTrackCount() { return trackCount; }
	public final float getTotalDistance() { return totalDistance; }
	public final float getTotalAscent() { return totalAscent; }
	/** First and last name of the athlete, once known. */
	public final String getAthleteName() { return (athlete[0] + " " + athlete[1]).trim(); }

	/** Exchanges the code of the sign-in redirect for the tokens. */
	public void setAccessCode(String code) {
		// The code is taken as the redirect hands it over; anything after it stays as further
		// form fields.
		if (post("/oauth/token", "client_id=" + clientId + "&client_secret=" + clientSecret
				+ "&grant_type=authorization_code&code=" + code, false) != null) {
			readTokens();
		}
	}

	/**
	 * Gets new tokens with the refresh token and the athlete's first name, last name and id into
	 * data; on failure the access token is null.
	 */
	public final void refreshToken(String[] data) {
		// Always asks for new tokens, whether or not the current one has expired.
		if (!refresh()) return;
		// The athlete is fetched only when the token response did not bring one.
		if (athleteId.equals("") || athlete[0].equals("")) {
			readAthlete();
		}
		// Copies at most three entries, fewer into a shorter array. On a failed refresh, data is
		// left untouched.
		for (int i = 0; i < data.length && i < athlete.length; i++) data[i] = athlete[i];
	}

	/** Sets when the access token runs out (epoch seconds); 0 has the next call refresh it. */
	public final void schedule(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	/** Drops the access token; the next call gets a new one with the refresh token. */
	public final void cancel() {
		accessToken = "";
	}

	public final void logout() {
		// The server call is sent with the token in the form, not as a header. The local state is
		// cleared whether or not that call succeeds.
		if (accessToken != null && !accessToken.equals("")) {
			post("/oauth/deauthorize", "access_token=" + accessToken, false);
		}
		accessToken = refreshToken = "";
		expiresAt = 0;
		athleteId = athlete[0] = athlete[1] = athlete[2] = "";
	}

	/** Reads the athlete and its totals: count, distance (m) and ascent (m) of rides, runs and swims. */
	public final void connect() {
		// Totals are reset first, so a failed call leaves them at zero.
		trackCount = 0;
		totalDistance = totalAscent = 0;
		if (!readAthlete()) return;
		if (get("/api/v3/athletes/" + athleteId + "/stats") == null) return;
		try {
			JSONObject stats = new JSONObject(response);
			// Ride, run and swim totals are summed, and a kind missing from the answer is skipped.
			for (String kind : new String[] {"all_ride_totals", "all_run_totals", "all_swim_totals"}) {
				JSONObject totals = stats.optJSONObject(kind);
				if (totals == null) continue;
				trackCount += totals.optInt("count");
				totalDistance += (float) totals.optDouble("distance", 0);
				totalAscent += (float) totals.optDouble("elevation_gain", 0);
			}
		} catch (Exception e) {
			errorMessage = e.toString();
		}
	}

	/**
	 * One page of 100 activities, newest first, one line each:
	 * "YYYY-MM-DD hh:mm km h:mm h ascent m name manual=.. id=..".
	 */
	public final ArrayList getActivityList(int page) {
		ArrayList<String> list = new ArrayList<String>();
		if (get("/api/v3/athlete/activities?page=" + page + "&per_page=100") == null) return list;
		try {
			JSONArray activities = new JSONArray(response);
			for (int i = 0; i < activities.length(); i++) {
				JSONObject a = activities.getJSONObject(i);
				String date = a.optString("start_date_local", "").replace('T', ' ');
				if (date.length() > 16) date = date.substring(0, 16);
				int time = a.optInt("moving_time");
				// Minutes are rounded to the nearest: 5430 s gives 1 h and (1830 + 30) / 60 = 31,
				// so "1:31 h".
				list.add(String.format(Locale.US, "%s %5.1f km %2d:%02d h  %4.0f m  %s manual=%b id=%d", date,
						a.optDouble("distance", 0) / 1000.0, time / 3600, (time % 3600 + 30) / 60, a.optDouble("total_elevation_gain", 0),
						a.optString("name", ""), a.optBoolean("manual"), a.optLong("id")));
			}
		} catch (Exception e) {
			errorMessage = e.toString();
		}
		return list;
	}

	/** Writes the activity's streams to file as a track. */
	public final void downloadActivity(File file, String id) {
		if (get("/api/v3/activities/" + id) == null) {
			onEmpty();
			return;
		}
		try {
			JSONObject activity = new JSONObject(response);
			// Without a name, the file name minus ".trk" is used.
			String name = activity.optString("name", file.getName().replace(".trk", ""));
			// An unparsable start gives 0, and the point times then count from the epoch.
			long start = parseTime(activity.optString("start_date", ""));
			if (get("/api/v3/activities/" + id + "/streams?keys=time,latlng,altitude,distance,velocity_smooth,heartrate,cadence,watts,temp&key_by_type=true") == null) {
				onEmpty();
				return;
			}
			JSONObject streams = new JSONObject(response);
			JSONArray time = data(streams, "time"), latlng = data(streams, "latlng");
			// time is read with getLong, so a time stream shorter than latlng ends the download
			// with the exception in errorMessage.
			if (time == null || latlng == null || latlng.length() == 0) {
				errorMessage = "No GPS data";
				onEmpty();
				return;
			}
			JSONArray alt = data(streams, "altitude"), dist = data(streams, "distance"), speed = data(streams, "velocity_smooth"),
					hr = data(streams, "heartrate"), cad = data(streams, "cadence"), power = data(streams, "watts"), temp = data(streams, "temp");
			FileStore store = new FileStore(file);
			store.writeHeader(name, "Strava", null);
			double ascent = 0;
			for (int i = 0; i < latlng.length(); i++) {
				JSONArray p = latlng.getJSONArray(i);
				Location location = new Location("strava");
				location.setLatitude(p.getDouble(0));
				location.setLongitude(p.getDouble(1));
				// The time stream holds seconds from the start, so 3600 gives start + 3600000 ms.
				location.setTime(start + time.getLong(i) * 1000L);
				double a = value(alt, i);
				// Ascent sums every rise with no noise threshold. Without an altitude stream every
				// value is 0, and so is the ascent.
				if (i > 0 && a > value(alt, i - 1)) ascent += a - value(alt, i - 1);
				store.addPoint(location.getTime(), location, a, value(speed, i), value(dist, i), ascent,
						(int) value(hr, i), (int) value(cad, i), (int) value(power, i), (int) value(temp, i));
			}
			store.close();
			// Reads the written file back to add its info line.
			new TrackReader(file).process();
		} catch (Exception e) {
			errorMessage = e.toString();
		}
	}

	public final void deleteActivity(String id) {
		request("DELETE", "/api/v3/activities/" + id, null, true);
	}

	/** Uploads a fit or gpx file; the response holds the upload's id, error and status. */
	public final void upload(String name, File file, String format, String description) {
		// Reset here because the upload does not go through request.
		response = null;
		errorMessage = "";
		if (!fresh()) return;
		try {
			StravaUploader uploader = new StravaUploader("Bearer " + accessToken);
			uploader.addFormField("data_type", format);
			uploader.addFormField("name", name);
			uploader.addFormField("description", description != null ? description : "");
			uploader.addFilePart(file);
			response = uploader.finish();
			if (response == null) errorMessage = "No response from " + baseUrl;
		} catch (Exception e) {
			errorMessage = e.toString();
		}
	}

	public final void requestUploadStatus(String id) {
		get("/api/v3/uploads/" + id);
	}

	final boolean readAthlete() {
		if (get("/api/v3/athlete") == null) return false;
		try {
			readAthlete(new JSONObject(response));
			return true;
		} catch (Exception e) {
			errorMessage = e.toString();
			return false;
		}
	}

	final void readAthlete(JSONObject a) {
		athleteId = String.valueOf(a.optLong("id"));
		athlete[0] = a.optString("firstname", "");
		athlete[1] = a.optString("lastname", "");
		athlete[2] = athleteId;
	}

	/** Refreshes the tokens when the access token has run out (or is about to). */
	final boolean fresh() {
		// The token counts as valid only when it expires more than 60 s from now; expiring sooner
		// already triggers a refresh.
		if (accessToken != null && !accessToken.equals("") && expiresAt > System.currentTimeMillis() / 1000L + 60) return true;
		return refresh();
	}

	final boolean refresh() {
		if (refreshToken == null || refreshToken.equals("")) {
			errorMessage = "No Strava login";
			return false;
		}
		if (post("/oauth/token", "client_id=" + clientId + "&client_secret=" + clientSecret
				+ "&grant_type=refresh_token&refresh_token=" + refreshToken, false) == null) {
			// A null access token fails this check in fresh, so the next call tries the refresh
			// again.
			accessToken = null;
			return false;
		}
		return readTokens();
	}

	final boolean readTokens() {
		try {
			JSONObject token = new JSONObject(response);
			// A missing field throws, and the catch then nulls the access token, even if it was
			// already set here.
			accessToken = token.getString("access_token");
			refreshToken = token.getString("refresh_token");
			expiresAt = token.getLong("expires_at");
			if (token.has("athlete")) readAthlete(token.getJSONObject("athlete"));
		} catch (Exception e) {
			errorMessage = e.toString();
			accessToken = null;
			return false;
		}
		// Called only after all three values parsed.
		onTokenRefreshed(accessToken, refreshToken, expiresAt);
		return true;
	}

	final String get(String path) {
		return request("GET", path, null, true);
	}

	final String post(String path, String form, boolean auth) {
		return request("POST", path, form, auth);
	}

	/** One call; the body when the server answered below 400, else null with the reason. */
	final String request(String method, String path, String form, boolean auth) {
		// Cleared first, so a failed call never shows the previous body or error.
		response = null;
		errorMessage = "";
		// The token calls pass auth false, so refresh never recurses back into here.
		if (auth && !fresh()) return null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(60000);
			// Read after fresh, so the header carries the refreshed token.
			if (auth) connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// The error stream may be null, and read then gives "".
			String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
			connection.disconnect();
			if (code >= 400) {
				errorMessage = "HTTP " + code + " " + body;
				return null;
			}
			response = body;
		} catch (Exception e) {
			errorMessage = e.toString();
		}
		return response;
	}

	static String read(InputStream in) throws java.io.IOException {
		// The error stream of a failed call can be null.
		if (in == null) return "";
		StringBuilder text = new StringBuilder();
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		char[] buffer = new char[4096];
		for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) text.append(buffer, 0, n);
		reader.close();
		return text.toString();
	}

	static JSONArray data(JSONObject streams, String key) {
		JSONObject stream = streams.optJSONObject(key);
		return stream != null ? stream.optJSONArray("data") : null;
	}

	static double value(JSONArray data, int i) {
		// A missing stream, a short array or a non-numeric entry all give 0.
		return data != null && i < data.length() ? data.optDouble(i, 0) : 0;
	}

	/** "2024-05-01T08:00:00Z" in epoch ms. */
	static long parseTime(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
