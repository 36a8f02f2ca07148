/*
 * Builds a plain-text share intent and a hidden view of the crash text passed in the launching
 * intent, then asks through an alert dialog what to do with them. Both are kept on the activity,
 * which each of the five listeners receives as it is built, with an index for the button it
 * serves.
 */
package com.cyratia.share.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


/**
 * Offers to send the crash report from the "report" extra: the dialog sends it, shows it, or
 * closes; the buttons below the shown report close or send.
 */
public class CrashReportActivity extends FragmentActivity {

	/**
	 * Share intent carrying the report as subject "Crash Report" and body text; built once in
	 * onCreate.
	 */
	Intent reportIntent;
	/**
	 * Report text with its Close and Send buttons, stacked vertically; it is the content view but
	 * starts hidden.
	 */
	View reportView;


	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getStringExtra yields null when the launching intent has no "report" extra.
		String report = getIntent().getStringExtra("report");
		reportIntent = new Intent(Intent.ACTION_SEND);
		reportIntent.setType("text/plain");
		reportIntent.putExtra(Intent.EXTRA_SUBJECT, "Crash Report");
		reportIntent.putExtra(Intent.EXTRA_TEXT, report);

		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(report);
		Button close = new Button(this);
		close.setText("Close");
		// The two buttons share one listener class and differ only by the index, 0 for Close and 1
		// for Send.
		close.setOnClickListener(new CrashReportClickListener(this, 0));
		Button send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(new CrashReportClickListener(this, 1));
		container.addView(text);
		container.addView(close);
		container.addView(send);
		reportView = container;
		// Hidden so that only the dialog is seen at first, although the view is already the
		// content.
		reportView.setVisibility(View.GONE);
		setContentView(reportView);

		// The dialog's listeners get 0, 1 and 2 for Send, Show and Cancel.
		new AlertDialog.Builder(this)
			.setTitle("Program Crash")
			.setMessage("Send a crash report?")
			.setPositiveButton("Send", new CrashReportDialogListener(this, 0))
			.setNeutralButton("Show", new CrashReportDialogListener(this, 1))
			.setNegativeButton("Cancel", new CrashReportDialogListener(this, 2))
			.show();
	}


}
