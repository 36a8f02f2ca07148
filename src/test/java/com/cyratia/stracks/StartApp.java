package com.cyratia.stracks;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric and
 * writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		// The launcher is found through the manifest's intent filter rather than by a class name.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
			.queryIntentActivities(main, 0);
		assertTrue("the manifest has no launcher activity", !found.isEmpty());
		// With several launcher activities, the first match is used.
		String name = found.get(0).activityInfo.name;
		Class<? extends Activity> launcher;
		try {
			launcher = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			fail(name + " is not in the build yet (see README: files left out)");
			return;
		}
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		// the start runs on the main looper after a short delay (scheduleStartup)
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		Intent service = org.robolectric.Shadows.shadowOf(activity).getNextStartedService();
		System.out.println("service started: " + (service == null ? "none" : service.getComponent().getClassName()
			+ " cmd=" + service.getStringExtra("cmd")));
		// the start menu covers the screen until the user dismisses it (Back)
		activity.onBackPressed();
		// one more layout pass puts the pager's pages where its items now are, before the capture
		activity.findViewById(R.id.view_pager).requestLayout();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		View decor = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor; createBitmap throws IllegalArgumentException if
		// either side is 0.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory; FileOutputStream throws
		// FileNotFoundException if target does not exist.
		File out = new File("target/screen.png");
		try (OutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 has no effect.
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
		}
		System.out.println("started " + name + ", wrote " + out);
	}
}
