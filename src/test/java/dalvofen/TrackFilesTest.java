/*
 * Writes a recorded .trk in a fresh temporary directory before each test and then checks it three
 * ways. One test reads the file back with TrackReader subclasses that collect their hook calls.
 * Two tests drive FitWriter or GpxWriter from TrackReader hooks and then import the result back
 * into a new .trk with FitDecoder or GpxDecoder and GpxReader, comparing sampled points against
 * the recording. The last test feeds a GPX file without points, a non-GPX file and a truncated FIT
 * file. Every test depends on record() having closed the .trk first.
 */
package dalvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The track file jobs: a .trk written by FileStore reads back through TrackReader; it exports to
 * FIT and GPX with the calls the track list's export readers make, and both import back into a
 * .trk with the calls of its import jobs. Bad input ends in the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackFilesTest {

	/**
	 * Serves as the track name and the file name, and is parsed with the pattern yyyy-MM-dd-HH-mm
	 * to give the start time; the FIT import keeps only its first ten characters.
	 */
	static final String NAME = "2026-12-01-10-00";
	/**
	 * Point indexes: the point at PAUSE_AT is written with closeSegment instead of addPoint, and
	 * the lap mark is added just before the point at LAP_AT.
	 */
	static final int POINTS = 300, PAUSE_AT = 120, LAP_AT = 200;
	/**
	 * Added to the clock before the pause point, so the gap before point 120 is 95000 + 2000 =
	 * 97000 ms; the reader reports this, and the info line shows breaks=97.
	 */
	static final long PAUSE_MS = 95000;

	/**
	 * JUnit makes a new instance for each test, so record() sets these again each time, with a new
	 * directory.
	 */
	File dir, trk;
	long start;

	/** Recording as the main screen does it: header, points, a break that closes a segment, a lap. */
	@Before
	public void record() throws Exception {
		dir = Files.createTempDirectory("tracks").toFile();
		trk = new File(dir, NAME + ".trk");
		// Parsed in the default time zone; the result is in milliseconds and every point time is
		// derived from it.
		start = new SimpleDateFormat("yyyy-MM-dd-HH-mm").parse(NAME).getTime();
		FileStore store = new FileStore(trk);
		store.writeHeader(NAME, "Robolectric", null);
		// Both totals grow only from the second point on: 299 × 12.3 = 3677.7 m and 299 × 0.5 =
		// 149.5 m, the values the reader and the info line must return.
		double dist = 0, ascent = 0;
		long time = start;
		for (int i = 0; i < POINTS; i++) {
			Location loc = new Location("gps");
			loc.setLatitude(47.3 + i * 0.0001);
			loc.setLongitude(8.5 + i * 0.00005);
			// At i = 150 this gives 400 + 75 = 475.0 m, the altitude the read-back test expects.
			double alt = 400 + i * 0.5;
			dist += i == 0 ? 0 : 12.3;
			ascent += i == 0 ? 0 : 0.5;
			if (i == LAP_AT) store.addLap();
			if (i == PAUSE_AT) {
				time += PAUSE_MS;
				// The pause point carries fixed sensor values and closes the first segment, which
				// is why the info line counts two segments.
				store.closeSegment(time, loc, alt, 6.15f, dist, ascent, 140, 85, 210, 18);
			} else {
				// Of these four sensor values, the reader's first two come back as the first and
				// the third: at i = 150 they are 120 + 0 = 120 and 200 + 0 = 200.
				store.addPoint(time, loc, alt, 6.15f, dist, ascent, 120 + i % 30, 80, 200 + i % 50, 18);
			}
			// Every point is 2 s after the one before, so point i ≥ 120 has time start + i × 2000
			// + 95000; at point 150 that is start + 395000.
			time += 2000;
		}
		// The store is closed here so that each test reads a complete file.
		store.close();
	}

	/**
	 * Keeps every hook call of a read so the tests can count and compare them afterwards.
	 */
	static class Recorder extends TrackReader {
		final ArrayList<Location> points = new ArrayList<>();
		final ArrayList<int[]> sensors = new ArrayList<>();
		final ArrayList<Long> pauses = new ArrayList<>();
		String name;
		/**
		 * laps counts onClose calls and finished counts onFinish calls; stopAfter stays at
		 * MAX_VALUE unless a test lowers it.
		 */
		int laps, finished, stopAfter = Integer.MAX_VALUE;

		Recorder(File file) { super(file); }

		@Override public boolean onLocation(Location l, double distance, double speed, double ascent, int hr, int power, int cad, int temp) {
			points.add(l);
			sensors.add(new int[] { hr, power, cad, temp });
			// Returns false once the list reaches stopAfter, which ends the read; with stopAfter =
			// 10, the tenth point stops it.
			return points.size() < stopAfter;
		}
		/**
		 * The test reads these values as pause lengths in milliseconds.
		 */
		@Override public void onProgress(int segment, long ms) { pauses.add(ms); }
		@Override public void onClose() { laps++; }
		@Override public void onTrackName(String n) { name = n; }
		@Override public void onFinish() { finished++; }
	}

	@Test
	public void trackReadsBackWithPauseLapAndInfoLine() {
		Recorder r = new Recorder(trk);
		r.read();
		assertEquals(NAME, r.name);
		assertEquals(POINTS, r.points.size());
		assertEquals(1, r.laps);
		assertEquals(1, r.pauses.size());
		// The reported pause is the whole 97000 ms gap, not only the added 95000 ms.
		assertEquals(PAUSE_MS + 2000, (long) r.pauses.get(0));
		assertEquals(1, r.finished);
		Location p = r.points.get(150);
		assertEquals(47.3 + 150 * 0.0001, p.getLatitude(), 1e-7);
		assertEquals(8.5 + 150 * 0.00005, p.getLongitude(), 1e-7);
		assertEquals(475.0, p.getAltitude(), 0.05);
		assertEquals(start + 150 * 2000 + PAUSE_MS, p.getTime());
		assertEquals(6.15f, p.getSpeed(), 0.005);
		assertEquals(120, r.sensors.get(150)[0]);
		assertEquals(200, r.sensors.get(150)[1]);
		assertEquals(299 * 12.3, r.getDistance(), 0.05);
		assertEquals(299 * 0.5, r.getAscent(), 0.05);
		assertEquals(47.3, r.getFirstLocation().getLatitude(), 1e-7);

		// after an import the info line is made from the points; labels and description are kept
		new TrackReader(trk).setLabel("Bike@Alps");
		new TrackReader(trk).process();
		TrackReader h = new TrackReader(trk);
		assertEquals("Bike@Alps", h.getLabels());
		String info = h.getInfo();
		// end = start + 299 × 2000 + 95000; the expected moving time is (598000 + 95000 − 95000 −
		// 2000) / 1000 = 596 s, so the full 97 s gap counts as a break.
		long end = start + (POINTS - 1) * 2000L + PAUSE_MS;
		assertTrue(info, info.startsWith("start=" + start / 1000 + ";end=" + end / 1000 + ";time=" + ((end - start - PAUSE_MS - 2000) / 1000)
				+ ";breaks=97;dist=3677.7;ascent=149.5;maxspeed=6.15;"));
		assertTrue(info, info.contains(";points=300;laps=1;segments=2;"));
		// With null as the first argument, the labels set above stay as they are, while the
		// description is replaced, as the asserts below check.
		new TrackReader(trk).addInfoLine(null, "Ride:along the lake", 1, 2, 1, 0, 1, 0, 5, 6, 7, 0, 0, 0, 0, 0, 0, 0, 0, "x");
		h = new TrackReader(trk);
		assertEquals("Ride:along the lake", h.getDescription());
		assertEquals("Bike@Alps", h.getLabels());
		// Rewriting the info line leaves the points untouched.
		assertEquals(POINTS, h.getPointCount());

		// a point hook that returns false ends the read, which still finishes
		Recorder s = new Recorder(trk);
		s.stopAfter = 10;
		s.read();
		assertEquals(10, s.points.size());
		assertEquals(1, s.finished);
	}

	/** Compares the imported track's points with the recorded ones; returns its title. */
	String assertSamePoints(File back, double degrees, double metres) {
		// The original and the imported file are read separately, so their point lists line up by
		// index.
		Recorder a = new Recorder(trk), b = new Recorder(back);
		a.read();
		b.read();
		assertEquals(POINTS, b.points.size());
		// Compares every 37th point, that is indexes 0, 37, … 296, which include points before and
		// after the pause.
		for (int i = 0; i < POINTS; i += 37) {
			Location p = a.points.get(i), q = b.points.get(i);
			// Times must match exactly, while positions and altitude are compared within the
			// caller's tolerances.
			assertEquals(p.getTime(), q.getTime());
			assertEquals(p.getLatitude(), q.getLatitude(), degrees);
			assertEquals(p.getLongitude(), q.getLongitude(), degrees);
			assertEquals(p.getAltitude(), q.getAltitude(), metres);
			assertEquals(p.getSpeed(), q.getSpeed(), 0.01);
			assertEquals(a.sensors.get(i)[0], b.sensors.get(i)[0]);
			assertEquals(a.sensors.get(i)[1], b.sensors.get(i)[1]);
		}
		// Gives the name the imported file's header reports through onTrackName.
		return b.name;
	}

	/** TrackListActivity.exportFit with FitExportListener's calls, then ImportJob's into a .trk. */
	@Test
	public void exportsToFitAndImportsBack() {
		File fit = new File(dir, "export.fit");
		FitWriter writer = new FitWriter(fit);
		writer.open(NAME);
		new TrackReader(trk) {
			// These parameters are, by position, the same hook as Recorder.onLocation: the third
			// argument is the speed, the fourth is the ascent, and the last four are the sensor
			// values, passed on under these names.
			@Override public boolean onLocation(Location l, double distance, double bearing, double elevDiff, int numSat, int dop, int tfix, int quality) {
				writer.addRecord(l.getTime(), l.getLongitude(), l.getLatitude(), (float) l.getAltitude(), (float) distance, (float) bearing, (int) elevDiff, numSat, dop, tfix, quality);
				return true;
			}
			// Pauses, lap closes and the finish each map to one writer call, in the order the
			// reader reports them.
			@Override public void onProgress(int kind, long duration) { writer.addPause(duration); }
			@Override public void onClose() { writer.endLap(); }
			@Override public void onFinish() { writer.endSession(); }
		}.read();
		writer.close();
		// A rough size check: at least 20 bytes for each of the 300 points.
		assertTrue(fit.length() > POINTS * 20);

		File back = new File(dir, "fit_import.trk");
		int[] laps = new int[2];
		FitDecoder decoder = new FitDecoder(fit.getPath()) {
			FileStore store;
			// The store is created only here, so this decoder needs onSessionName to come before
			// any onPoint or onLap.
			@Override public void onSessionName(String name) {
				store = new FileStore(back);
				// Keeps the first ten characters of the session name, which is why
				// assertSamePoints returns only the date part.
				store.writeHeader(name.substring(0, 10), "Robolectric", null);
			}
			@Override public void onStop() { laps[1]++; }
			// Closes the store on each lap; for this file the decoder is expected to call it twice
			// and onStop once.
			@Override public void onLap() { laps[0]++; store.close(); }
			@Override public void onPoint(int position, Location location, int hr, int power) {
				// Only the location, the heart rate and the power are carried over, so the other
				// TrackPoint values are zero.
				store.writePoint(new TrackPoint(location, 0, 0, hr, power, 0, 0));
			}
		};
		decoder.decode();
		assertEquals(null, decoder.getError());
		assertEquals(2, laps[0]);
		assertEquals(1, laps[1]);
		// Builds the info line from the imported points, which the points=300 check below needs.
		new TrackReader(back).process();

		// The FIT tolerances, 1e-6 degrees and 0.2 m, are looser than the GPX check's 1e-7 and
		// 0.05.
		assertEquals("2026-12-01", assertSamePoints(back, 1e-6, 0.2));
		assertTrue(new TrackReader(back).getInfo().contains("points=300;"));
	}

	/** exportGpx with GpxImportListener2's calls; TrackImportTask's GPX path with GpxImportListener's. */
	@Test
	public void exportsToGpxAndImportsBack() {
		File gpx = new File(dir, "export.gpx");
		GpxWriter writer = new GpxWriter(gpx);
		writer.setTrackName(NAME);
		// The name is set before the header is written; the decoder's title check later expects it
		// back.
		writer.writeHeader();
		new TrackReader(trk) {
			@Override public boolean onLocation(Location l, double distance, double bearing, double elevDiff, int numSat, int dop, int tfix, int quality) {
				writer.addPoint(l.getTime(), l.getLongitude(), l.getLatitude(), l.getAltitude(), bearing, numSat, dop);
				return true;
			}
			// The GPX file is finished and closed only when the read ends, and the decoder runs
			// after that.
			@Override public void onFinish() { writer.finish(); writer.close(); }
		}.read();

		ArrayList<String> log = new ArrayList<>();
		GpxDecoder decoder = new GpxDecoder(gpx) {
			@Override public void onMessage(String msg) { log.add(msg); }
		};
		// A first pass that only finds the title and counts the points; the points themselves are
		// written by the GpxReader pass below.
		decoder.scan();
		assertEquals(NAME, decoder.getTitle());
		assertEquals(POINTS, decoder.getPointCount());

		// Each test has its own temporary directory, so this name cannot clash with the FIT test's
		// file.
		File back = new File(dir, "fit_import.trk");
		FileStore store = new FileStore(back);
		store.writeHeader(decoder.getTitle(), "Robolectric", null);
		int[] completed = new int[1];
		new GpxReader(gpx) {
			@Override public void onLocation(Location location, int hr, int power) { store.writePoint(new TrackPoint(location, 0, 0, hr, power, 0, 0)); }
			@Override public void onComplete() { completed[0]++; }
			@Override public void onLog(String message) { log.add(message); }
		}.scan();
		assertEquals(1, completed[0]);
		assertEquals(POINTS, store.getPointCount());
		// A well-formed file should leave no messages from either pass.
		assertTrue(log.toString(), log.isEmpty());

		assertEquals(NAME, assertSamePoints(back, 1e-7, 0.05));
	}

	@Test
	public void badInputEndsInTheErrorPath() throws Exception {
		// a GPX file without track points: nothing to import, the scan still completes
		File empty = new File(dir, "empty.gpx");
		try (FileWriter w = new FileWriter(empty)) {
			// Holds a waypoint and an empty track segment but no trkpt; the title comes from the
			// track name, not from the waypoint.
			w.write("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><wpt lat=\"47\" lon=\"8\"><name>Hut</name></wpt><trk><name>Nothing</name><trkseg/></trk></gpx>\n");
		}
		ArrayList<String> log = new ArrayList<>();
		GpxDecoder decoder = new GpxDecoder(empty) {
			@Override public void onMessage(String msg) { log.add(msg); }
		};
		decoder.scan();
		assertEquals(0, decoder.getPointCount());
		assertEquals("Nothing", decoder.getTitle());
		int[] seen = new int[2];
		GpxReader reader = new GpxReader(empty) {
			@Override public void onLocation(Location location, int hr, int power) { seen[0]++; }
			@Override public void onComplete() { seen[1]++; }
			@Override public void onLog(String message) { log.add(message); }
		};
		reader.scan();
		assertEquals(0, seen[0]);
		// onComplete still runs once although no point was seen.
		assertEquals(1, seen[1]);
		assertTrue(log.isEmpty());

		// a file that is not GPX is given up at its root
		File other = new File(dir, "other.gpx");
		try (FileWriter w = new FileWriter(other)) {
			// The root is kml, so its trkpt is never counted.
			w.write("<kml><trkpt lat=\"1\" lon=\"2\"/></kml>");
		}
		GpxDecoder kml = new GpxDecoder(other) {
			@Override public void onMessage(String msg) { log.add(msg); }
		};
		kml.scan();
		assertEquals(0, kml.getPointCount());
		// The log was empty before this scan, so the one entry here comes from rejecting the kml
		// root.
		assertEquals("[GPX Termination Exception]", log.toString());

		// a truncated FIT file: the decoder reports an error instead of throwing
		File fit = new File(dir, "cut.fit");
		FitWriter writer = new FitWriter(fit);
		writer.open(NAME);
		for (int i = 0; i < 50; i++) {
			// 50 records, one second apart, each 1e-4 degrees further north.
			writer.addRecord(start + i * 1000L, 8.5, 47.3 + i * 1e-4, 400, i * 5, 5, 0, 120, 200, 80, 18);
		}
		writer.endSession();
		writer.close();
		try (RandomAccessFile f = new RandomAccessFile(fit, "rw")) {
			// Halving the length cuts the file in the middle of its records.
			f.setLength(f.length() / 2);
		}
		int[] points = new int[1];
		FitDecoder cut = new FitDecoder(fit.getPath()) {
			@Override public void onSessionName(String name) {}
			@Override public void onStop() {}
			@Override public void onLap() {}
			@Override public void onPoint(int position, Location location, int hr, int power) { points[0]++; }
		};
		cut.decode();
		assertNotNull(cut.getError());
		// decode() returns normally with an error set, and fewer than 50 points have reached the
		// hook.
		assertFalse(points[0] >= 50);
	}
}
