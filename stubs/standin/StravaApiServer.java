// Stand-in for the Strava web API (strava.StravaCallback and app.net.StravaUploader talk to it once
// StravaCallback.baseUrl is "http://127.0.0.1:<port>"), on 127.0.0.1, for one athlete:
// - GET /oauth/authorize: the plain sign-in stand-in; redirects at once to redirect_uri with
//   state, a new code and scope, as Strava does after the athlete allows access.
// - POST /oauth/token (form): grant_type=authorization_code with a code it issued, or
//   grant_type=refresh_token with the current refresh token; answers the tokens (and the athlete
//   for a code). POST /oauth/deauthorize revokes the access token.
// - With "Authorization: Bearer <live token>" (else 401): GET /api/v3/athlete,
//   /api/v3/athletes/<id>/stats (all_ride/run/swim_totals), /api/v3/athlete/activities?page=&per_page=
//   (newest first), /api/v3/activities/<id>, /api/v3/activities/<id>/streams (key_by_type),
//   POST /api/v3/uploads (multipart: file, name, description, data_type) and GET /api/v3/uploads/<id>.
// An upload is kept as <folder>/uploads/<id>-<file name>; its status reads "still being processed"
// for the first poll and then "Your activity is ready." with a new activity made from the file: the
// upload's name, the sport the file gives ("Ride" when none), its start, points and distance (fit
// and gpx are read, a tcx file gives no points); a data_type other than fit, gpx or tcx (optionally
// .gz) gives an error status. Activities with streams also come from addActivity.
package standin;

import com.garmin.fit.Decode;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Keeps all state in one instance, guarded by its own lock. handle logs each request, then under
 * that lock sends the OAuth paths to the token bookkeeping and every other path, once its bearer
 * token checks out, to api, which builds its JSON answers by joining strings. One counter, nextId,
 * numbers codes, activities and uploads alike, so activity and upload ids never clash. Each token
 * grant mints a new access token and replaces the single refresh token, so an older refresh token
 * stops working. An upload becomes an Activity only on its second status poll, through activityOf,
 * which counts times in seconds from the first point.
 */
public final class StravaApiServer implements Closeable {

	/** One activity; points are {seconds from start, lat, lon, altitude m, distance m, heart rate}. */
	public static final class Activity {
		public final long id;
		public final String name, type;
		public final long start;
		public final boolean manual;
		public final double[][] points;

		Activity(long id, String name, String type, long start, boolean manual, double[][] points) {
			this.id = id; this.name = name; this.type = type; this.start = start; this.manual = manual; this.points = points;
		}

		double distance() { return points.length > 0 ? points[points.length - 1][4] : 0; }
		int time() { return points.length > 0 ? (int) points[points.length - 1][0] : 0; }
		double ascent() {
			double up = 0;
			for (int i = 1; i < points.length; i++) up += Math.max(0, points[i][3] - points[i - 1][3]);
			return up;
		}
	}

	static final class Upload {
		final long id;
		final File file;
		final String name, error, dataType;
		int polls;
		long activityId;

		Upload(long id, File file, String name, String error, String dataType) {
			this.id = id; this.file = file; this.name = name; this.error = error; this.dataType = dataType;
		}
	}

	public final long athleteId = 4711;
	public String firstName = "Test", lastName = "Rider";
	/** Seconds a new access token lives. */
	public long tokenLifetime = 21600;

	final File folder;
	final List<String> requests = new ArrayList<>();
	final List<Activity> activities = new ArrayList<>();
	final Map<Long, Upload> uploads = new HashMap<>();
	final List<String> codes = new ArrayList<>();
	final Map<String, Long> accessTokens = new HashMap<>();
	String refreshToken;
	long nextId = 1000, tokenCount;
	HttpServer http;

	public StravaApiServer(File folder) {
		this.folder = folder;
	}

	/** Starts the server; port 0 picks a free port. The base URL is http://127.0.0.1:port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	@Override
	public void close() {
		if (http != null) http.stop(0);
	}

	/** A code as the sign-in page would put into the redirect. */
	public synchronized String issueCode() {
		String code = "code" + (nextId++);
		codes.add(code);
		return code;
	}

	/** Ends the life of every access token handed out so far (as time would). */
	public synchronized void expireTokens() {
		for (String token : accessTokens.keySet()) accessTokens.put(token, 0L);
	}

	public synchronized Activity addActivity(String name, String type, long startSeconds, boolean manual, double[][] points) {
		Activity activity = new Activity(nextId++, name, type, startSeconds, manual, points);
		activities.add(activity);
		return activity;
	}

	/** The requests served so far: "METHOD path". */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** The files received by upload, in order. */
	public synchronized List<File> getUploads() {
		List<File> files = new ArrayList<>();
		for (long id = 0; id < nextId; id++) if (uploads.containsKey(id)) files.add(uploads.get(id).file);
		return files;
	}

	void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		synchronized (requests) {
			requests.add(method + " " + path);
		}
		byte[] body = readAll(exchange.getRequestBody());
		int status = 200;
		String answer;
		synchronized (this) {
			try {
				if (path.equals("/oauth/authorize")) {
					Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
					exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "?state=" + query.get("state")
							+ "&code=" + issueCode() + "&scope=" + query.get("scope"));
					exchange.sendResponseHeaders(302, -1);
					exchange.close();
					return;
				} else if (path.equals("/oauth/token") && method.equals("POST")) {
					answer = token(form(new String(body, StandardCharsets.UTF_8)));
					if (answer == null) {
						status = 400;
						answer = "{\"message\":\"Bad Request\",\"errors\":[{\"resource\":\"AuthorizationCode\",\"field\":\"code\",\"code\":\"invalid\"}]}";
					}
				} else if (path.equals("/oauth/deauthorize") && method.equals("POST")) {
					String token = form(new String(body, StandardCharsets.UTF_8)).get("access_token");
					accessTokens.remove(token);
					answer = "{\"access_token\":\"" + token + "\"}";
				} else if (!authorized(exchange)) {
					status = 401;
					answer = "{\"message\":\"Authorization Error\",\"errors\":[{\"resource\":\"Athlete\",\"field\":\"access_token\",\"code\":\"invalid\"}]}";
				} else {
					answer = api(method, path, form(exchange.getRequestURI().getRawQuery()), exchange, body);
					if (answer == null) {
						status = 404;
						answer = "{\"message\":\"Record Not Found\",\"errors\":[{\"resource\":\"resource\",\"field\":\"path\",\"code\":\"invalid\"}]}";
					} else if (method.equals("POST")) {
						status = 201;
					}
				}
			} catch (RuntimeException e) {
				status = 500;
				answer = "{\"message\":\"" + e + "\"}";
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
		exchange.close();
	}

	String token(Map<String, String> form) {
		String grant = form.get("grant_type");
		boolean withAthlete = "authorization_code".equals(grant);
		if (withAthlete) {
			if (!codes.remove(form.get("code"))) return null;
		} else if (!"refresh_token".equals(grant) || refreshToken == null || !refreshToken.equals(form.get("refresh_token"))) {
			return null;
		}
		String access = "access" + (++tokenCount);
		refreshToken = "refresh" + tokenCount;
		long expires = System.currentTimeMillis() / 1000 + tokenLifetime;
		accessTokens.put(access, expires);
		return "{\"token_type\":\"Bearer\",\"expires_at\":" + expires + ",\"expires_in\":" + tokenLifetime + ",\"refresh_token\":\"" + refreshToken
				+ "\",\"access_token\":\"" + access + "\"" + (withAthlete ? ",\"athlete\":" + athlete() : "") + "}";
	}

	boolean authorized(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Bearer ")) return false;
		Long expires = accessTokens.get(header.substring(7));
		return expires != null && expires > System.currentTimeMillis() / 1000;
	}

	String api(String method, String path, Map<String, String> query, HttpExchange exchange, byte[] body) throws IOException {
		String[] p = path.split("/");
		if (method.equals("GET") && path.equals("/api/v3/athlete")) return athlete();
		if (method.equals("GET") && path.equals("/api/v3/athletes/" + athleteId + "/stats")) return stats();
		if (method.equals("GET") && path.equals("/api/v3/athlete/activities")) {
			// Only page and per_page are read; the before and after filters that Strava's activity
			// list accepts are ignored here.
			int page = Integer.parseInt(query.getOrDefault("page", "1")), perPage = Integer.parseInt(query.getOrDefault("per_page", "30"));
			List<Activity> sorted = new ArrayList<>(activities);
			sorted.sort((a, b) -> Long.compare(b.start, a.start));
			StringBuilder list = new StringBuilder("[");
			for (int i = (page - 1) * perPage; i < Math.min(sorted.size(), page * perPage); i++) {
				list.append(list.length() > 1 ? "," : "").append(summary(sorted.get(i)));
			}
			return list.append("]").toString();
		}
		if (method.equals("GET") && p.length == 5 && path.startsWith("/api/v3/activities/")) {
			Activity a = activity(p[4]);
			return a == null ? null : summary(a);
		}
		if (method.equals("GET") && p.length == 6 && path.startsWith("/api/v3/activities/") && p[5].equals("streams")) {
			Activity a = activity(p[4]);
			return a == null || a.points.length == 0 ? null : streams(a);
		}
		if (method.equals("POST") && path.equals("/api/v3/uploads")) return upload(exchange, body);
		if (method.equals("GET") && p.length == 5 && path.startsWith("/api/v3/uploads/")) {
			Upload upload = uploads.get(Long.parseLong(p[4]));
			if (upload == null) return null;
			if (upload.error == null && upload.polls++ >= 1 && upload.activityId == 0) {
				upload.activityId = activityOf(upload).id;
			}
			return uploadStatus(upload);
		}
		return null;
	}

	String upload(HttpExchange exchange, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		Map<String, String> fields = new HashMap<>();
		byte[] content = null;
		String fileName = "upload";
		byte[] mark = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
		while (at >= 0) {
			int headStart = at + boundary.length() + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, mark, headEnd);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = between(head, "name=\"", "\"");
			if (head.contains("filename=\"")) {
				fileName = between(head, "filename=\"", "\"");
				content = part;
			} else {
				fields.put(name, new String(part, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
		if (content == null) return null;
		String dataType = fields.getOrDefault("data_type", "");
		long id = nextId++;
		File dir = new File(folder, "uploads");
		dir.mkdirs();
		File file = new File(dir, id + "-" + fileName);
		Files.write(file.toPath(), content);
		String error = null;
		if (!Arrays.asList("fit", "fit.gz", "gpx", "gpx.gz", "tcx", "tcx.gz").contains(dataType)) {
			error = "Improper file type";
		}
		Upload upload = new Upload(id, file, fields.getOrDefault("name", fileName), error, dataType);
		uploads.put(id, upload);
		return uploadStatus(upload);
	}

	/** The activity Strava makes of an uploaded file. */
	Activity activityOf(Upload upload) throws IOException {
		List<double[]> points = new ArrayList<>();
		String[] sport = {""};
		try (InputStream in = upload.dataType.endsWith(".gz") ? new GZIPInputStream(new FileInputStream(upload.file)) : new FileInputStream(upload.file)) {
			if (upload.dataType.startsWith("fit")) {
				new Decode().read(in, m -> {
					if (m.getNum() == MesgNum.SESSION && new SessionMesg(m).getSport() != null) sport[0] = new SessionMesg(m).getSport().name();
					RecordMesg r = m.getNum() == MesgNum.RECORD ? new RecordMesg(m) : null;
					if (r == null || r.getPositionLat() == null || r.getPositionLong() == null) return;
					points.add(new double[] {r.getTimestamp().getDate().getTime() / 1000, r.getPositionLat() * 180.0 / 2147483648.0,
							r.getPositionLong() * 180.0 / 2147483648.0, r.getAltitude() != null ? r.getAltitude() : 0,
							r.getDistance() != null ? r.getDistance() : -1, r.getHeartRate() != null ? r.getHeartRate() : 0});
				});
			} else if (upload.dataType.startsWith("gpx")) {
				String gpx = new String(readAll(in), StandardCharsets.UTF_8);
				sport[0] = between(gpx, "<type>", "</type>");
				Matcher p = Pattern.compile("<trkpt lat=\"([^\"]+)\" lon=\"([^\"]+)\"(.*?)</trkpt>", Pattern.DOTALL).matcher(gpx);
				while (p.find()) {
					String q = p.group(3);
					points.add(new double[] {q.contains("<time>") ? Instant.parse(between(q, "<time>", "</time>")).getEpochSecond() : 0,
							Double.parseDouble(p.group(1)), Double.parseDouble(p.group(2)),
							q.contains("<ele>") ? Double.parseDouble(between(q, "<ele>", "</ele>")) : 0, -1, 0});
				}
			}
		}
		// times count from the first point; a distance the file lacks is summed along the points
		long start = points.isEmpty() ? System.currentTimeMillis() / 1000 : (long) points.get(0)[0];
		double[][] track = points.toArray(new double[0][]);
		for (int i = 0; i < track.length; i++) {
			track[i][0] -= start;
			if (track[i][4] < 0) track[i][4] = i == 0 ? 0 : track[i - 1][4] + meters(track[i - 1], track[i]);
		}
		String type = sport[0].toLowerCase(Locale.US);
		return addActivity(upload.name, type.startsWith("run") ? "Run" : type.startsWith("swim") ? "Swim" : type.startsWith("walk") ? "Walk"
				: type.startsWith("hik") ? "Hike" : "Ride", start, false, track);
	}

	/** The great-circle distance in m between two points {.., lat, lon, ..}. */
	static double meters(double[] a, double[] b) {
		double h = Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2)
				+ Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(Math.toRadians(b[2] - a[2]) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	String uploadStatus(Upload u) {
		String status = u.error != null ? "There was an error processing your activity."
				: u.activityId == 0 ? "Your activity is still being processed." : "Your activity is ready.";
		return "{\"id\":" + u.id + ",\"id_str\":\"" + u.id + "\",\"external_id\":\"" + u.file.getName() + "\",\"error\":"
				+ (u.error == null ? "null" : "\"" + u.error + "\"") + ",\"status\":\"" + status + "\",\"activity_id\":"
				+ (u.activityId == 0 ? "null" : String.valueOf(u.activityId)) + "}";
	}

	String athlete() {
		return "{\"id\":" + athleteId + ",\"username\":null,\"resource_state\":2,\"firstname\":\"" + firstName + "\",\"lastname\":\"" + lastName + "\"}";
	}

	String stats() {
		StringBuilder s = new StringBuilder("{");
		// Only the all-time totals are answered, whereas Strava's stats also carry recent and
		// year-to-date totals and the biggest ride distance and climb.
		String[][] kinds = {{"Ride", "all_ride_totals"}, {"Run", "all_run_totals"}, {"Swim", "all_swim_totals"}};
		for (String[] kind : kinds) {
			int count = 0, time = 0;
			double distance = 0, ascent = 0;
			for (Activity a : activities) {
				if (!a.type.equals(kind[0])) continue;
				count++; time += a.time(); distance += a.distance(); ascent += a.ascent();
			}
			s.append(s.length() > 1 ? "," : "").append(String.format(Locale.US,
					"\"%s\":{\"count\":%d,\"distance\":%.1f,\"moving_time\":%d,\"elapsed_time\":%d,\"elevation_gain\":%.1f}",
					kind[1], count, distance, time, time, ascent));
		}
		return s.append("}").toString();
	}

	/**
	 * Moving and elapsed time are both the last point's time here, while Strava counts moving time
	 * without the stops.
	 */
	String summary(Activity a) {
		String date = iso(a.start);
		return String.format(Locale.US, "{\"id\":%d,\"name\":\"%s\",\"type\":\"%s\",\"sport_type\":\"%s\",\"start_date\":\"%s\",\"start_date_local\":\"%s\","
				+ "\"distance\":%.1f,\"moving_time\":%d,\"elapsed_time\":%d,\"total_elevation_gain\":%.1f,\"manual\":%b}",
				a.id, a.name, a.type, a.type, date, date, a.distance(), a.time(), a.time(), a.ascent(), a.manual);
	}

	String streams(Activity a) {
		StringBuilder time = new StringBuilder(), latlng = new StringBuilder(), alt = new StringBuilder(), dist = new StringBuilder(), hr = new StringBuilder();
		for (int i = 0; i < a.points.length; i++) {
			String sep = i > 0 ? "," : "";
			double[] q = a.points[i];
			time.append(sep).append((long) q[0]);
			latlng.append(sep).append(String.format(Locale.US, "[%.7f,%.7f]", q[1], q[2]));
			alt.append(sep).append(String.format(Locale.US, "%.1f", q[3]));
			dist.append(sep).append(String.format(Locale.US, "%.1f", q[4]));
			hr.append(sep).append((long) q[5]);
		}
		return "{" + stream("time", time) + "," + stream("latlng", latlng) + "," + stream("altitude", alt) + "," + stream("distance", dist)
				+ "," + stream("heartrate", hr) + "}";
	}

	static String stream(String type, StringBuilder data) {
		return "\"" + type + "\":{\"type\":\"" + type + "\",\"data\":[" + data + "],\"series_type\":\"distance\",\"resolution\":\"high\"}";
	}

	Activity activity(String id) {
		for (Activity a : activities) if (String.valueOf(a.id).equals(id)) return a;
		return null;
	}

	static String iso(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(seconds * 1000));
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text == null) return map;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			try {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	static String between(String text, String start, String end) {
		int from = text.indexOf(start);
		if (from < 0) return "";
		from += start.length();
		return text.substring(from, text.indexOf(end, from));
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
