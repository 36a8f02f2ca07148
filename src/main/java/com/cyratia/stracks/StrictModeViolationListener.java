/*
 * Receives StrictMode VM violations and writes the violation's class and stack trace to the
 * activity log. It then throws for every violation class outside a list of four, which are only
 * logged.
 */
package com.cyratia.stracks;

import android.os.StrictMode;
import android.os.strictmode.Violation;

import java.io.PrintWriter;
import java.io.StringWriter;

final class StrictModeViolationListener implements StrictMode.OnVmViolationListener
{
	final sTracksInit activity;

	@Override
	public final void onVmViolation(Violation v) {
		// The exceptions are matched by exact class name.
		final String className = v.getClass().getName();
		// The stack trace is printed into a string so it can go through logMessage.
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		v.printStackTrace(pw);
		activity.logMessage("Strict Mode");
		activity.logMessage(className);
		activity.logMessage("");
		activity.logMessage("Strack Trace");
		activity.logMessage(sw.toString());
		activity.logMessage("");
		// all other violation types are fatal
		if (!className.equals("android.os.strictmode.LeakedClosableViolation") && !className.equals("android.os.strictmode.UnsafeIntentLaunchViolation") && !className.equals("android.os.strictmode.IncorrectContextUseViolation") && !className.equals("android.os.strictmode.InstanceCountViolation")) {
			throw new RuntimeException("Strict Mode Violation", v);
		}
	}

	StrictModeViolationListener(sTracksActivity activity) {
		this.activity = activity;
	}
}
