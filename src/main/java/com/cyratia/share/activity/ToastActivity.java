/*
 * Activity shown like a toast: an optional bold title above a message, both taken from the Intent,
 * with the duration extra handed to AutoFinishTimer.
 */
package com.cyratia.share.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


public class ToastActivity extends FragmentActivity {

	LinearLayout container;
	TextView titleView;
	TextView messageView;

	String title = null;
	String text = null;
	/**
	 * onCreate overwrites this with the duration extra, which is 3000 ms when absent.
	 */
	int duration = 1000; // millis


	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// no title for dialog, dont even set title
		requestWindowFeature(Window . FEATURE_NO_TITLE );
		getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);

		container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, not scaled by density.
		container.setPadding(25, 25, 25, 25); // left, top, right, bottom
		titleView = new TextView(this);
		titleView.setTextSize(18);
		titleView.setTypeface(null, Typeface.BOLD);
		messageView = new TextView(this);
		messageView.setTextSize(18);
		container.addView(titleView, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		));
		container.addView(messageView, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		));
		setContentView(container);

		// get params
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		text = intent.getStringExtra("text");
		duration = intent.getIntExtra("duration", 3000);


		// view params
		if(title == null) {
			// GONE removes the title row from layout, so the message moves to the top.
			titleView.setVisibility(View.GONE);
		}
		else {
			titleView.setText(title);
		}
		// A missing text extra gives null, which shows as an empty message.
		messageView.setText(text);


		// auto close after duration
		AutoFinishTimer t = new AutoFinishTimer(this, duration);
		t.start();


	}


}
