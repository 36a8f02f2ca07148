/*
 * Checks that a TaskSlot runs its task once however often execute is called, and that a task set
 * after execution runs at once.
 */
package app.concurrent;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskSlotTest {

	@Test
	public void runsOnceAndRunsALateTaskAtOnce() {
		List<String> runs = new ArrayList<>();
		TaskSlot slot = new TaskSlot();
		slot.setTask(() -> runs.add("first"));
		slot.execute();
		slot.execute();
		slot.setTask(() -> runs.add("late"));
		assertEquals(List.of("first", "late"), runs);
	}
}
