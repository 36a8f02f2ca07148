/*
 * Builds its layout in code: a tappable colour label on top, the picker taking all spare height, a
 * scrolling row of swatch views, and two equal-width buttons. Sizes derive from scale, the density
 * ratio to 160 dpi rounded to a whole number, so cells stay about 48 dp. The starting colour is
 * applied by a runnable posted after setContentView, once views are measured. The nested
 * ColorPickerView keeps its colour both as an int and as HSV and reports each change through
 * onColorChanged.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Picks a colour: a saturation/value square and a hue bar, a row of predefined swatches and
 * Cancel/OK buttons. Extras "title", "color", "param1" and "predefined" (an integer list); OK
 * returns RESULT_OK with "color1", "color2" and "param1".
 */
public class ColorPickerActivity extends FragmentActivity {

	Handler handler;
	int scale = 1;
	int cellSize;

	String colorLabel;
	int initialColor;
	int param;
	ArrayList<Integer> swatchColors;

	TextView colorText;
	ColorPickerView colorPicker;
	HorizontalScrollView scrollView;
	LinearLayout swatchRow;
	View selectedView;
	Button colorButton1;
	Button colorButton2;
	Button colorButton3;


	// -- onCreate -----------------------------------------------------


	@Override protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// Rounds to nearest: 480 dpi gives 3, 240 dpi gives 2 (1.5 rounds up), 213 dpi gives 1.
		scale = (int)(getResources().getDisplayMetrics().densityDpi/160f + 0.5f);
		cellSize = 48*scale;

		// get parameters
		Intent intent = getIntent();
		colorLabel = intent.getStringExtra("title");
		if(colorLabel == null) colorLabel = "";
		initialColor = intent.getIntExtra("color", Color.WHITE);
		param = intent.getIntExtra("param1", -1);
		swatchColors = intent.getIntegerArrayListExtra("predefined");
		if(swatchColors == null) swatchColors = new ArrayList<Integer>();

		// colour label, a click opens the hex input
		colorText = new TextView(this);
		colorText.setTextSize(19);
		colorText.setPadding(6*scale, 8*scale, 6*scale, 8*scale);
		colorText.setClickable(true);
		colorText.setOnClickListener(new ActionClickListener(0, this));

		// picker
		colorPicker = new ColorPreviewView(this, this);

		// swatches
		scrollView = new HorizontalScrollView(this);
		swatchRow = new LinearLayout(this);
		swatchRow.setOrientation(LinearLayout.HORIZONTAL);
		for(int i = 0; i < swatchColors.size(); i++) {
			View swatch = new View(this);
			// The tag is the swatch's index into swatchColors, which keeps the views and the list
			// in the same order.
			swatch.setTag(i);
			swatch.setBackgroundColor(swatchColors.get(i));
			swatch.setOnClickListener(new ColorSwatchClickListener(this));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cellSize, cellSize);
			lp.leftMargin = lp.rightMargin = 2*scale;
			swatchRow.addView(swatch, lp);
		}
		scrollView.addView(swatchRow);

		// buttons: tag -1 cancels, tag -2 returns the colour
		LinearLayout buttons = new LinearLayout(this);
		colorButton1 = newButton("Cancel", -1);
		colorButton2 = newButton("OK", -2);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(0, 48*scale);
		bp.weight = 1;
		bp.leftMargin = bp.rightMargin = scale;
		buttons.addView(colorButton1, bp);
		buttons.addView(colorButton2, bp);

		// main layout
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xff222222);
		root.addView(colorText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the picker whatever height the label, swatch row and
		// buttons leave.
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		pp.weight = 1;
		root.addView(colorPicker, pp);
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize + 8*scale));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		// the start colour is applied once the views are laid out
		handler.post(new ColorApplyRunnable(this));
	}


	final Button newButton(String text, int tag) {
		Button b = new Button(this);
		b.setText(text);
		b.setTag(tag);
		b.setGravity(Gravity.CENTER);
		b.setOnTouchListener(new HighlightTouchListener(this, 0));
		return b;
	}


	// -- swatches -----------------------------------------------------


	/**
	 * Frames the swatch of this colour, if there is one, and scrolls it into view.
	 */
	final void selectSwatch(ColorPickerActivity a, int color) {
		// Cleared first so a colour with no swatch leaves nothing framed, while every other swatch
		// is reset to full size below.
		a.selectedView = null;
		for(int i = 0; i < a.swatchRow.getChildCount(); i++) {
			View v = a.swatchRow.getChildAt(i);
			// The Integer unboxes to int for the comparison; only the first swatch with this
			// colour is framed, even if the list repeats it. Index i fits the list because
			// onCreate adds one view per entry.
			if(a.swatchColors.get(i) == color && a.selectedView == null) {
				v.setScaleX(0.8f);
				v.setScaleY(0.8f);
				a.selectedView = v;
			} else {
				v.setScaleX(1f);
				v.setScaleY(1f);
			}
		}
		if(a.selectedView != null) a.handler.post(new ActionRunnable(0, a));
	}


	// -- picker view --------------------------------------------------


	/**
	 * Saturation (left to right) and value (top to bottom) square for the current hue, with a hue
	 * bar at the right. Every change calls onColorChanged.
	 */
	public static class ColorPickerView extends View {

		/**
		 * Hue in degrees, saturation and value from 0 to 1; starts as white to match color.
		 */
		final float[] hsv = {0f, 0f, 1f};
		int color = Color.WHITE;
		final Paint paint = new Paint();

		public ColorPickerView(Context context) {
			super(context);
		}

		public final int getColor() {return color;}

		public final void setColor(int col) {
			color = col;
			// Recomputing the HSV copy moves both markers to the new colour on the next draw.
			Color.colorToHSV(col, hsv);
			onColorChanged(col);
			invalidate();
		}

		public void onColorChanged(int col) {}

		/** Black on light colours, white on dark ones. */
		public final int contrastColor(int col) {
			// Weighted luminance from 0 to 255: pure red gives 76 and gets white, yellow gives 225
			// and gets black.
			int lum = (299*Color.red(col) + 587*Color.green(col) + 114*Color.blue(col))/1000;
			return lum >= 128 ? Color.BLACK : Color.WHITE;
		}

		/**
		 * With a width of 600 the hue bar starts at 500 and the square spans 0 to 496, leaving a
		 * 4-pixel gap.
		 */
		final int barLeft() {return getWidth()*5/6;}

		@Override protected void onDraw(Canvas canvas) {
			int w = barLeft() - 4, h = getHeight(), bl = barLeft();
			if(w <= 0 || h <= 0) return;
			int hue = Color.HSVToColor(new float[] {hsv[0], 1f, 1f});
			// Saturation across, from white on the left to the pure hue on the right; the second
			// gradient darkens downward from transparent to black, giving value from top to
			// bottom.
			paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, hue, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			paint.setShader(new LinearGradient(0, 0, 0, h, 0x00000000, Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			int[] hues = new int[7];
			// Seven stops 60 degrees apart; 360 wraps to 0, so the bar is red at both ends.
			for(int i = 0; i < 7; i++) hues[i] = Color.HSVToColor(new float[] {i*60f % 360f, 1f, 1f});
			paint.setShader(new LinearGradient(0, 0, 0, h, hues, null, Shader.TileMode.CLAMP));
			canvas.drawRect(bl, 0, getWidth(), h, paint);
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3f);
			paint.setColor(contrastColor(color));
			// Marks the current point in the square and a 6-pixel band on the hue bar, in a colour
			// that contrasts with the picked one.
			canvas.drawCircle(hsv[1]*w, (1f - hsv[2])*h, 12f, paint);
			canvas.drawRect(bl, hsv[0]/360f*h - 3f, getWidth(), hsv[0]/360f*h + 3f, paint);
			paint.setStyle(Paint.Style.FILL);
		}

		@Override public boolean onTouchEvent(MotionEvent e) {
			int h = getHeight();
			if(h <= 0) return true;
			// Only y is clamped here; x is limited per region below, and returning true keeps the
			// move events of the drag coming.
			float x = e.getX(), y = Math.max(0f, Math.min(h, e.getY()));
			if(x >= barLeft()) {
				// A touch at y=150 with h=600 gives hue 90; the cap keeps the bottom edge below
				// 360.
				hsv[0] = Math.min(359.9f, y/h*360f);
			} else {
				hsv[1] = Math.max(0f, Math.min(1f, x/(barLeft() - 4)));
				// Value is full at the top and 0 at the bottom; a touch in the square leaves the
				// hue unchanged.
				hsv[2] = 1f - y/h;
			}
			color = Color.HSVToColor(hsv);
			onColorChanged(color);
			invalidate();
			return true;
		}
	}
}
