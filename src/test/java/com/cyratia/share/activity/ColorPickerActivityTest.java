/*
 * Robolectric test of ColorPickerActivity. It starts the picker with a title, an initial colour,
 * param1 and three predefined swatches, then checks the initial selection, picks another swatch,
 * presses the second colour button and reads the result.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The field colour picker, started with the extras LayoutLongClickListener sends. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

	@Test
	public void swatchThenOkReturnsTheColourForThePage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class)
			.putExtra("title", "Speed").putExtra("color", 0xff00aa00).putExtra("param1", 3)
			.putIntegerArrayListExtra("predefined", new ArrayList<>(Arrays.asList(0xffff0000, 0xff00aa00, 0xff0000ff)));
		ColorPickerActivity a = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The initial colour equals swatch 1, so that swatch is selected; the text shows the title
		// and the colour without its alpha byte, 0xff00aa00 becoming 0x00aa00.
		assertEquals(0xff00aa00, a.colorPicker.getColor());
		assertEquals(a.swatchRow.getChildAt(1), a.selectedView);
		assertEquals("Speed   0x00aa00", a.colorText.getText().toString());

		a.swatchRow.getChildAt(2).performClick();
		assertEquals(0xff0000ff, a.colorPicker.getColor());
		assertEquals(a.swatchRow.getChildAt(2), a.selectedView);

		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is dispatched; the 600 ms idle lets delayed handling run before
		// finishing is checked.
		a.colorButton2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// Both result colours carry the picked swatch, and param1 comes back unchanged as 3.
		assertEquals(0xff0000ff, result.getIntExtra("color1", 0));
		assertEquals(0xff0000ff, result.getIntExtra("color2", 0));
		assertEquals(3, result.getIntExtra("param1", -1));
	}
}
