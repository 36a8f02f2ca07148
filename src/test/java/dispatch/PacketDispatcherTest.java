/*
 * Encodes a small activity FIT file with the FIT SDK and reads it through a PacketDispatcher that
 * has one lambda per message kind. Each lambda appends to a shared log, so the order of the log
 * shows the order of delivery. The first test expects the log to follow the file order exactly.
 * The second cuts the end off the file and expects the messages before the cut to be delivered
 * before FitRuntimeException is thrown.
 */
package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.File;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.UserProfileMesg;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PacketDispatcher reading an activity FIT file (written with the FIT SDK's encoder). */
public class PacketDispatcherTest {

	/**
	 * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled by the listeners in the order readStream delivers the messages; the tests compare it
	 * with an expected list.
	 */
	final List<String> log = new ArrayList<>();

	java.io.File writeActivity() throws IOException {
		java.io.File f = tmp.newFile("ride.fit");
		FileEncoder enc = new FileEncoder(f, Fit.ProtocolVersion.V2_0);
		// FIT DateTime counts seconds, so the records below are one second apart.
		long t = 1_000_000_000L;
		FileIdMesg id = new FileIdMesg();
		id.setType(File.ACTIVITY);
		id.setManufacturer(Manufacturer.DEVELOPMENT);
		id.setSerialNumber(77L);
		enc.write(id);
		UserProfileMesg user = new UserProfileMesg();
		user.setFriendlyName("Ann");
		enc.write(user);
		DeviceInfoMesg device = new DeviceInfoMesg();
		device.setSerialNumber(4242L);
		enc.write(device);
		EventMesg start = new EventMesg();
		start.setTimestamp(new DateTime(t));
		start.setEvent(Event.TIMER);
		start.setEventType(EventType.START);
		enc.write(start);
		for (int i = 0; i < 3; i++) {
			RecordMesg r = new RecordMesg();
			r.setTimestamp(new DateTime(t + i));
			r.setHeartRate((short) (120 + 10 * i));
			enc.write(r);
			// Laps follow only the first two records, so the expected log has "lap" after 120 and
			// 130 but not after 140.
			if (i < 2) {
				LapMesg lap = new LapMesg();
				lap.setTimestamp(new DateTime(t + i));
				enc.write(lap);
			}
		}
		SessionMesg session = new SessionMesg();
		session.setTimestamp(new DateTime(t + 2));
		enc.write(session);
		ActivityMesg activity = new ActivityMesg();
		activity.setTimestamp(new DateTime(t + 2));
		activity.setNumSessions(1);
		enc.write(activity);
		enc.close();
		return f;
	}

	PacketDispatcher dispatcher() {
		PacketDispatcher d = new PacketDispatcher(new PacketReader());
		d.addIgnoredListener(new MapHost() { });
		// Which message kind each add method takes is shown by the getter its lambda calls and by
		// the expected log, not by the method's name.
		d.addGate(p -> log.add("user " + p.getFriendlyName()));
		d.addWrapperListener(p -> log.add("device " + p.getSerialNumber()));
		d.addFinalizer(p -> log.add("record " + p.getHeartRate()));
		d.addCollector(() -> log.add("lap"));
		d.addSink(() -> log.add("session"));
		d.addListener(p -> log.add("activity " + p.getNumSessions()));
		return d;
	}

	@Test
	public void routesEachMessageOfAFileToTheListenersAddedForItsNumber() throws IOException {
		java.io.File f = writeActivity();
		try (FileInputStream in = new FileInputStream(f)) {
			dispatcher().readStream(in);
		}
		// The file id and timer-start messages leave no entry, because no lambda here logs them.
		assertEquals(Arrays.asList("user Ann", "device 4242", "record 120", "lap", "record 130", "lap",
				"record 140", "session", "activity 1"), log);
	}

	@Test
	public void aTruncatedFileDeliversWhatWasReadThenThrows() throws IOException {
		java.io.File f = writeActivity();
		byte[] all = Files.readAllBytes(f.toPath());
		java.io.File cut = tmp.newFile("cut.fit");
		// Dropping the last 20 bytes cuts into the end of the file, after the third record.
		Files.write(cut.toPath(), Arrays.copyOf(all, all.length - 20));
		PacketDispatcher d = dispatcher();
		try (FileInputStream in = new FileInputStream(cut)) {
			assertThrows(FitRuntimeException.class, () -> d.readStream(in));
		}
		// Only the first seven entries are checked; whether the session and activity messages
		// arrive before the throw is left open.
		assertEquals(Arrays.asList("user Ann", "device 4242", "record 120", "lap", "record 130", "lap",
				"record 140"), log.subList(0, 7));
	}
}
