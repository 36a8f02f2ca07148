/*
 * Builds and refreshes the recording screen: pages numbered 0 to 8 shown in a view pager, a header
 * strip, and a left, center and right button. Each page has its own entry in parallel arrays for
 * field arrangement, field codes, colors and visibility. resetLayout and setDefaultFields refill
 * these arrays, and saveLayout writes them to shared preferences. layoutDataFields inflates a
 * page's row layout and sizes its rows. refreshLayout is the central redraw: it relabels the
 * buttons, rewrites the header, and has fillDataFields turn each field code of the current page
 * into formatted text. Edit mode, menu mode and the pager lock change what the buttons do and what
 * the header shows.
 */
package com.cyratia.stracks;

import android.widget.ImageView;
import android.os.Bundle;
import android.graphics.Typeface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.widgets.DataView;
import com.cyratia.widgets.MyScrollView;
import com.cyratia.widgets.MyViewPager;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import app.map.TileMapView;
import html.HtmlText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/*
 * Page layouts, data fields and buttons of the recording screen.
 */
public abstract class sTracksLayout extends sTracksAccount {
    TextView attributionLabel;
    boolean bannerVisible;
    int barCount;
    boolean buttonsBlocked;
    MyScrollView chartScrollView;
    TextView chartTitle;
    LineChartView chartView;
    ImageView directionButton;
    boolean editMode;
    TextView elevationChartTitle;
    int fieldMargin;
    int fieldRadius;
    boolean hasGpsFix;
    boolean headerFrozen;
    boolean headerGrey;
    LinearLayout headerPanel;
    float headerTextSize;
    /**
     * Built once per instance by the static compassScale; refreshElevationView cuts 23-character
     * windows out of it.
     */
    String headingScale = compassScale();
    String BT_hr_name = "";
    ImageView heartRateIcon;
    ImageView layersButton;
    boolean layoutReady;
    /**
     * Per page, the arrangement number layoutDataFields maps to a layout resource: 0 to 12 for
     * pages 0 to 2, and 0 to 4 for pages 3 and above.
     */
    int[] layoutTypes = new int[9];
    ImageView logoView;
    String mapLayerName = "";
    double mapRotation;
    boolean menuMode;
    ImageView pagerLockIcon;
    ImageView positionButton;
    String BT_pwr_name = "";
    double pressure;
    boolean radarNoticeShown;
    boolean rotating;
    double rrInterval;
    /**
     * Which system the second satellite chart on page 4 shows; -1 makes refreshLayout pick Galileo
     * (6) when any satellite reports it, else system 3.
     */
    int satelliteSystem;
    int screenWidth;
    /** The SRTM3 tile last tapped on the map in offline mode. */
    String currentTile = "";
    ImageView sensorModeButton;
    double sensorSpeed;
    boolean shuttingDown;
    double slopeBaro;
    double slopeSrtm;
    String speedAntName = "";
    String speedAntState;
    String speedBtDevice = "";
    ImageView speedIcon;
    /**
     * Milliseconds; a positive value makes updateHeaderText show a progress bar of elapsed
     * recording time against this limit.
     */
    long timeLimit;
    ImageView trackButton;
    String userEmail = "";

    final GestureState gestureState = new GestureState(this);

    int[] defaultLayoutTypes = new int[9];
    double uphillDistance;
    double downhillDistance;
    double flatDistance;
    double gpsDistance;
    double uphillElevation;
    double downhillElevation;
    long uphillTime;
    long downhillTime;
    View elevationPage;
    View heartRatePage;
    View speedPage;
    View powerPage;
    int elevationSource;
    int fieldBorder;
    Typeface fieldFont;
    LinearLayout[] fieldLayouts = new LinearLayout[9];
    Location firstLocation;
    int footerHeight;
    int headerHeight;
    BarChartView gpsChart;
    TextView gpsChartTitle;
    TextView gpsChartCount;
    BarChartView systemChart;
    TextView systemChartTitle;
    TextView systemChartCount;
    double heading;
    DataView headingView;
    int speedBtStatus;
    double heartRateLap;
    /**
     * -1 means no value yet, and field 47 then shows "---"; stressValue, recoveryValue and
     * respirationRate below use the same negative sentinel.
     */
    float hrvValue = -1.0f;
    int[] layouts = new int[9];
    int mapButtonStyle;
    Bundle mapState;
    double matchScore;
    int maxSnr;
    View menuAnchor;
    int multiWindowOffset;
    double odometer;
    /**
     * The same array object as views, not a copy, so a page view stored through either name is
     * seen through both.
     */
    View[] pageViews = views;
    int pagerHeight;
    double pressureSeaLevel;
    int realScreenHeight;
    int recordCount;
    int recordingMode;
    /**
     * Seconds or milliseconds as formatMinutesSeconds expects; -1 means unknown and field 52 shows
     * "---".
     */
    int recoveryTime = -1;
    float recoveryValue = -1.0f;
    String remoteDataUrl = "";
    /**
     * Milliseconds between fetches of the remote data field; field 43 starts a new fetch once
     * remoteDataTime plus this interval has passed.
     */
    long remoteDataInterval = 60000L;
    long remoteDataTime;
    String remoteDataValue = "";
    float respirationRate = -1.0f;
    /**
     * Scratch space that layoutDataFields refills for every page it lays out; it holds up to 12
     * row heights.
     */
    int[] rowHeights = new int[12];
    /**
     * The satellite arrays below are parallel and indexed by a satellite's position in the current
     * list, from 0 to satelliteCount - 1; drawSatelliteBars reads them together.
     */
    boolean[] satelliteAlmanac = new boolean[256];
    boolean[] satelliteEphemeris = new boolean[256];
    boolean[] satelliteUsed = new boolean[256];
    int[] satellitePrns = new int[256];
    float[] satelliteSnrs = new float[256];
    int[] satelliteSystems = new int[256];
    int satellitesUsed;
    int screenHeight;
    int sensorMode;
    /**
     * Per page; false blanks the labels of all fields on that page.
     */
    boolean[] showFieldLabels = { true, true, true, true, true, true, true, true, true };
    /**
     * -9999 is the shared "unknown" sentinel for altitudes; field 28 shows "---" until both this
     * and the current altitude are known.
     */
    double startElevation = -9999;
    int stepCount;
    float stressAverage;
    float stressValue = -1.0f;
    double torque;
    /**
     * Opaque red as ARGB; setMapType uses it on non-satellite map sources and uses yellow on
     * satellite ones.
     */
    int trackColor = 0xffff0000;
    BackgroundJob uploadJob;
    /**
     * Three vertical speed slots shown by fields 63, 68 and 71; verticalSpeedStats is given this
     * same array and reports the maximum of each slot for fields 64, 69 and 72.
     */
    double[] verticalSpeeds = new double[3];
    /** The progress dialog an SRTM3 tile download reports to; none is set, as DownloadThread passes none. */
    ProgressDialog downloadListener;
    VerticalSpeedStats verticalSpeedStats = new VerticalSpeedStats(verticalSpeeds);
    int viewPagerHeight;
    int waypointCounter = 1;

    String bannerText = "";
    int currentPage;
    /**
     * A snapshot of buttonCodes taken when the instance is built; resetLayout copies it back into
     * buttonActions.
     */
    int[] defaultButtonActions = buttonCodes.clone();
    int defaultFieldBorder;
    /**
     * Per page default colors; entries 0 and 1 are the top and bottom gradient colors that
     * makeGradientBackground reads.
     */
    int[][] defaultFieldColors = new int[9][12];


	/**
	 * Works on a copy so that substituting defaults for zero entries never changes the page's
	 * stored colors. A zero entry, which is transparent black, is replaced by a default gray. The
	 * stroke contrasts with the bottom color: when its red, green and blue sum to more than 400
	 * the stroke is dark, otherwise light. For example, 0xFFA0A0A0 sums to 480 and gets the dark
	 * stroke.
	 */
	private GradientDrawable makeGradientBackground(int[] bg_clrs, int bwidth) {
		bg_clrs = bg_clrs.clone();
		if (bg_clrs[0] == 0) {
			bg_clrs[0] = 0xFF303030;
		}
		if (bg_clrs[1] == 0) {
			bg_clrs[1] = 0xFFA0A0A0;
		}
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bg_clrs);
		bg.setCornerRadius(dpToPx(fieldRadius));
		if (android.graphics.Color.red(bg_clrs[1]) + android.graphics.Color.green(bg_clrs[1]) + android.graphics.Color.blue(bg_clrs[1]) > 400) {
			bg.setStroke(bwidth, 0xFF303030);
		}
		else {
			bg.setStroke(bwidth, 0xFFC0C0C0);
		}
		return bg;
	}

	/**
	 * Draws a button caption of one or two lines; fg_color colors the first line and txt_clr
	 * colors the second line, and compound drawables are cleared first.
	 */
	final void setButtonLabel(Button button, int fg_color, String text, int txt_clr, String value) {
		button.setTextColor(fg_color);
		button.setCompoundDrawables(null, null, null, null);
		if (value.equals("")) {
			button.setText(text);
		}
		else {
			// A value of emptyActionLabel is shown as "---". The spans cover the newline and the
			// value, which start at text.length(). For "LAP" plus "Map", both spans run from
			// offset 3 to 7, so the value is drawn at 66% size.
			if (value.equals(emptyActionLabel)) {
				value = "---";
			}
			final String label = text + "\n" + value;
			final SpannableString ss = new SpannableString(label);
			float value_size = 0.66f;
			// Values longer than 12 characters drop to half size so they fit on the button.
			if (value.length() > 12) {
				value_size = 0.5f;
			}
			ss.setSpan(new RelativeSizeSpan(value_size), text.length(), label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(txt_clr), text.length(), label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			button.setText(ss);
		}
	}

	/*
	 * The heading scale: one character per 3.75 degrees over a full turn, and 23 more so any
	 * window of 23 characters can be cut from it.
	 */
	static String compassScale() {
		final StringBuilder scale = new StringBuilder();
		// 96 steps of 3.75 degrees make one full turn, plus 23 repeated characters, for 119 in
		// total. Every fourth step, or 15 degrees, is a tick mark, and steps 0, 24, 48 and 72
		// carry the cardinal letters.
		for (int i = 0; i < 96 + 23; i++) {
			final int step = i % 96;
			if (step == 0) scale.append('N');
			else if (step == 24) scale.append('E');
			else if (step == 48) scale.append('S');
			else if (step == 72) scale.append('W');
			else if (step % 4 == 0) scale.append('|');
			else scale.append('.');
		}
		return scale.toString();
	}

	/*
	 * Updates the label and the scrolling heading scale of the heading field.
	 */
	public final void refreshElevationView() {
		// Does nothing until fillDataFields has assigned headingView for a field with code 21.
		DataView view = headingView;
		if (view == null) {
			return;
		}
		// The label is messages[21] followed by the heading with one decimal and a degree sign
		// taken from the HTML entity.
		view.setLabel(messages[21] + formatSafe("  %5.1f", heading) + HtmlText.fromHtml("&deg;").toString());
		double angle = heading;
		// the scale string has one character per 3.75 degrees
		final int map_offset = (int)(angle / 3.75);
		// Worked example for a heading of 100 degrees: map_offset is 26, strip is 26, the
		// fractional offset is (100 - 97.5) / 3.75, about 0.67, and the window is characters 26 to
		// 48. The modulo wraps 360 degrees back to strip 0. The largest strip is 95, and 95 + 23 =
		// 118 stays inside the 119-character scale.
		final int strip = map_offset % 96;
		view.setOffset((angle - map_offset * 3.75) / 3.75);
		view.setValue(headingScale.substring(strip, strip + 23));
		view.invalidate();
	}

	/*
	 * Reset field configurations for all layouts.
	 */
	@Override
	public final void resetLayout() {
		// Margin and radius are zeroed before setDefaultFields runs, because setDefaultFields
		// re-lays out each page that has a view and must read the new values.
		logMessage("reset layout");
		fieldMargin = 0;
		fieldRadius = 0;
		fieldBorder = defaultFieldBorder;
		for (int page = 0; page < pageViews.length; page++) {
			setDefaultFields(page);
			// Page visibility returns to its defaults along with the fields.
			visibleMask[page] = defaultVisible[page];
		}
		// Button actions are restored from the snapshot, then updateButtons relabels all three
		// buttons.
		for (int btn = 0; btn < buttonActions.length; btn++) {
			buttonActions[btn] = defaultButtonActions[btn];
		}
		updateButtons();
	}

	/*
	 * Reset the color scheme for all layouts.
	 */
	@Override
	public final void resetLayoutColors() {
		logMessage("reset layout colors");
		for (int page = 0; page < pageViews.length; page++) {
			// The defaults are cloned so later color edits on a page never change the defaults.
			// Only pages whose view exists are re-laid out.
			gridColors[page] = defaultFieldColors[page].clone();
			if (pageViews[page] != null) {
				layoutDataFields(page);
			}
		}
	}

	/*
	 * Save all field configurations and colors to the
	 * shared preferences file.
	 */
	@Override
	public final void saveLayout() {
		logMessage("save layout");
		// Keys are suffixed with the page number, and field codes use "field-<page>-<index>".
		// Indices 0 to 10 are written for each page.
		final SharedPreferences.Editor editor = getSharedPreferences("sTracksPrefsFile", 0).edit();
		editor.putInt("data_field_margin", fieldMargin);
		editor.putInt("data_field_radius", fieldRadius);
		editor.putInt("data_field_border", fieldBorder);
		for (int page = 0; page < pageViews.length; page++) {
			editor.putInt("data_bg_clr1_" + page, gridColors[page][0]);
			editor.putInt("data_bg_clr2_" + page, gridColors[page][1]);
			editor.putInt("data_fields_" + page, layoutTypes[page]);
			editor.putBoolean("view_visible_" + page, visibleMask[page]);
			for (int idx = 0; idx < 11; idx++) {
				editor.putInt(formatSafe("field-%d-%d", page, idx), fieldCodes[page][idx]);
			}
		}
		for (int btn = 0; btn < buttonActions.length; btn++) {
			editor.putInt("button_action_" + btn, buttonActions[btn]);
		}
		// commit writes synchronously, so the values are on disk before saveLayout returns.
		editor.commit();
	}

	/**
	 * -9999 means unknown and shows a bold "---". Unit system 0 shows meters, and any other system
	 * labels the value "ft". The value is divided by 0.3048 only for system 1; for example, 100 m
	 * shows as 328.
	 */
	final void setAltitudeField(DataView f, double value) {
		if (value != -9999) {
			String ualt = "m";
			if (unitSystem != 0) {
				ualt = "ft";
			}
			f.setUnit(ualt);
			String str;
			if (unitSystem != 1) {
				str = formatSafe("%.0f", value);
			} else {
				value /= 0.3048;
				str = formatSafe("%.0f", value);
			}
			f.setValue(str);
		} else {
			f.setBold(true);
			f.setValue("---");
		}
	}

	/**
	 * Shows "---" when there is no pressure sensor or the value is exactly 0. A large field shows
	 * three decimals without a unit; a small field shows whole hPa.
	 */
	final void setPressureField(DataView f, double value, boolean large) {
		if (pressureSensor != null && value != 0.0) {
			if (large) {
				f.setUnit(null);
				f.setBold(true);
				String str = formatSafe("%.3f", value);
				f.setValue(str);
			} else {
				f.setUnit("hPa");
				String str = formatSafe("%.0f", value);
				f.setValue(str);
				str = formatSafe("%.0f", value);
				f.setValue(str);
			}
		} else {
			f.setBold(true);
			f.setValue("---");
		}
	}

	/**
	 * One decimal, no unit, bold; the -9999 sentinel shows "---".
	 */
	final void setNumericField(DataView f, double value) {
		f.setUnit(null);
		f.setBold(true);
		if (value != -9999) {
			String str = formatSafe("%.1f", value);
			f.setValue(str);
		} else {
			f.setValue("---");
		}
	}

	/**
	 * Adding 0.49 before truncating rounds to the nearest beat, except that an exact half rounds
	 * down: 142.5 becomes 142.99 and then 142, while 142.51 becomes 143. Zero or negative values
	 * mean no reading and show "---".
	 */
	final void setHeartRateField(DataView f, double value) {
		f.setBold(true);
		if (value > 0) {
			f.setUnit("bpm");
			String str = formatSafe("%3d ", (int)(value + 0.49f));
			f.setValue(str);
		} else {
			f.setValue("---");
		}
	}

	/**
	 * Rounds the same way as setHeartRateField, adds an rpm unit, and shows "---" for zero or
	 * negative values.
	 */
	final void setCadenceField(DataView f, double value) {
		f.setBold(true);
		if (value > 0) {
			f.setUnit("rpm");
			String str = formatSafe("%d", (int)(value + 0.49f));
			f.setValue(str);
		} else {
			f.setValue("---");
		}
	}

	/**
	 * Rounds the same way as setHeartRateField with a Watt unit; zero or negative power shows
	 * "---".
	 */
	final void setPowerField(DataView f, double value) {
		f.setBold(true);
		if (value > 0) {
			f.setUnit("Watt");
			String str = formatSafe("%d", (int)(value + 0.49f));
			f.setValue(str);
		} else {
			f.setValue("---");
		}
	}

	/**
	 * Rebuilds one page's field grid from its layoutTypes entry, then recolors the page and
	 * triggers refreshLayout. The available height is cached in viewPagerHeight and computed only
	 * while it is 0.
	 */
	public final void layoutDataFields(int page) {
		if (viewPagerHeight == 0) {
			int measuredHeight = 0;
			if (pager != null) {
				measuredHeight = pager.getMeasuredHeight();
			}
			// Fallback height: the screen minus the header and the footer, with the footer in dp.
			// When navigation is hidden it is corrected by the difference between screenHeight and
			// realScreenHeight, and in multi-window mode on API 24 or later multiWindowOffset is
			// added. A positive measured pager height always wins over this estimate.
			int computedHeight = screenHeight - headerHeight - dpToPx(footerHeight);
			if ((rootView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
				computedHeight -= screenHeight - realScreenHeight;
			}
			if (Build.VERSION.SDK_INT >= 24) {
				if (isInMultiWindowMode()) {
					computedHeight += multiWindowOffset;
				}
			}
			if (measuredHeight > 0) {
				viewPagerHeight = measuredHeight;
			} else {
				viewPagerHeight = computedHeight;
			}
			logMessage("");
			logMessage("MEASURED  HEIGHT: " + measuredHeight);
			logMessage("COMPUTED  HEIGHT: " + computedHeight);
			logMessage("");
			logMessage("COMPUTE VIEW_PAGER_HEIGHT");
			logMessage("height = " + viewPagerHeight);
		}
		// pick the layout resource for the page's field arrangement
		LinearLayout layout;
		ViewGroup frame;
		// Pages 3 and above place one of five layouts inside a child frame of the page view, which
		// keeps the rest of that page. Pages 0 to 2 choose among 13 layouts that replace the whole
		// page content.
		if (page >= 3) {
			int layout_id = 0;
			switch (layoutTypes[page]) {
				case 0: layout_id = 2131296297; break;
				case 1: layout_id = 2131296298; break;
				case 2: layout_id = 2131296299; break;
				case 3: layout_id = 2131296300; break;
				case 4: layout_id = 2131296301; break;
			}
			layout = (LinearLayout)inflater.inflate(layout_id, null);
			frame = (LinearLayout)pageViews[page].findViewById(2131165329);
		}
		else {
			int layout_id = 0;
			switch (layoutTypes[page]) {
				case 0: layout_id = 2131296302; break;
				case 1: layout_id = 2131296303; break;
				case 2: layout_id = 2131296307; break;
				case 3: layout_id = 2131296308; break;
				case 4: layout_id = 2131296309; break;
				case 5: layout_id = 2131296310; break;
				case 6: layout_id = 2131296311; break;
				case 7: layout_id = 2131296312; break;
				case 8: layout_id = 2131296313; break;
				case 9: layout_id = 2131296314; break;
				case 10: layout_id = 2131296304; break;
				case 11: layout_id = 2131296305; break;
				case 12: layout_id = 2131296306; break;
			}
			layout = (LinearLayout)inflater.inflate(layout_id, null);
			frame = (LinearLayout)pageViews[page];
		}
		// The inflated layout is remembered here; fillDataFields and updateFieldColors walk it,
		// and removeAllViews discards the previous grid.
		fieldLayouts[page] = layout;
		frame.removeAllViews();
		frame.addView(layout);
		layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		layout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		int row_spacing = dpToPx(3.5f); // 3.5 dp, not pixel
		int idx = 0;
		// The height minus the spacing is split evenly across rows, and the remainder in pixels
		// goes one each to the first rows. For example, 993 pixels over 5 rows gives 198 each with
		// 3 left over, so rows 0 to 2 are 199. Pages 3 and above always divide by 6, so their rows
		// take a sixth each whatever their count.
		int min_row_h = (viewPagerHeight - row_spacing) / layout.getChildCount();
		int rest_h = (viewPagerHeight - row_spacing) - min_row_h * layout.getChildCount();
		int border = fieldBorder;
		if (page >= 3) {
			min_row_h = (viewPagerHeight - row_spacing) / 6;
			rest_h = (viewPagerHeight - row_spacing) - min_row_h * 6;
		}
		for (int row = 0; row < layout.getChildCount(); row++) {
			rowHeights[row] = min_row_h - fieldMargin;
			if (row < rest_h) {
				rowHeights[row] = min_row_h - fieldMargin + 1;
			}
			// Every row except the last is made border pixels taller, and the rows after it get a
			// top margin that is border smaller. The net height is unchanged, and neighboring
			// field borders overlap instead of doubling.
			if (row < layout.getChildCount() - 1) {
				rowHeights[row] += border;
			}
		}
		for (int row = 0; row < layout.getChildCount(); row++) {
			LinearLayout lrow = (LinearLayout)layout.getChildAt(row);
			int count = lrow.getChildCount();
			for (int pos = 0; pos < count; pos++) {
				View v = lrow.getChildAt(pos);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)v.getLayoutParams();
				p.height = rowHeights[row];
				p.width = ViewGroup.LayoutParams.MATCH_PARENT;
				p.leftMargin = 0;
				p.rightMargin = 0;
				p.topMargin = 0;
				p.bottomMargin = 0;
				if (row == 0) {
					p.topMargin = fieldMargin / 2;
				} else {
					p.topMargin = fieldMargin - border;
				}
				if (row == layout.getChildCount() - 1) {
					p.bottomMargin = fieldMargin;
				}
				// Only the second field of a row gets a left margin, again reduced by the border
				// so the two outlines overlap.
				if (pos == 1) {
					p.leftMargin = fieldMargin - border;
				}
				// idx counts fields across rows in reading order. This numbering is shared by
				// rowHandlers, fieldCodes and the counter in updateFieldColors, so all three must
				// walk rows the same way.
				rowHandlers[page][idx] = new RowTouchHandler(this, page, idx, v);
				idx++;
			}
		}
		updateFieldColors(page, -1);
		refreshLayout();
	}

	/**
	 * Colors are applied first, even when the page has no field grid yet, because
	 * updateFieldColors also styles the chart panels of pages 4 to 8.
	 */
	final void fillDataFields(final int page) {
		updateFieldColors(page, -1);
		if (fieldLayouts[page] == null) return;
		int idx = 0;
		for (int row = 0; row < fieldLayouts[page].getChildCount(); row++) {
			ViewGroup lrow = (ViewGroup)fieldLayouts[page].getChildAt(row);
			int count = lrow.getChildCount();
			for (int pos = 0; pos < count; pos++) {
				DataView f = (DataView)lrow.getChildAt(pos);
				int code = fieldCodes[page][idx];
				// A field alone in its row counts as large: it gets 1.2× text, bold type, and more
				// digits in several formats below.
				boolean large_field = count == 1;
				String text = messages[code];
				// Heart rate, power and cadence labels name the connected ANT device, and heart
				// rate and power also add "(BT)"; both suffixes appear when both links are set.
				if (code == 22) {
					if (!ANT_hr_name.equals("")) {
						text += " (" + ANT_hr_name + ")";
					}
					if (!BT_hr_name.equals("")) {
						text += " (BT)";
					}
				}
				if (code == 30) {
					if (!ANT_pwr_name.equals("")) {
						text += "  (" + ANT_pwr_name + ")";
					}
					if (!BT_pwr_name.equals("")) {
						text += "  (BT)";
					}
				}
				if (code == 33 && !ANT_cad_name.equals("")) {
					text += "  (" + ANT_cad_name + ")";
				}
				// Altitude labels name their source in priority order: barometer when a pressure
				// sensor exists and useBarometer is set, then SRTM3, then GPS.
				if (code == 9 || code == 10) {
					if (pressureSensor != null && useBarometer) {
						text += "  (baro)";
					}
					else if (useSrtm) {
						text += "  (srtm3)";
					}
					else {
						text += "  (gps)";
					}
				}
				// Every field is reset to plain, unscaled, unit-less text before its code is
				// formatted, because the same DataView is reused when a page's codes change.
				f.setFont(fieldFont);
				if (showFieldLabels[page]) {
					f.setLabel(text);
				} else {
					f.setLabel("");
				}
				f.setUnit(null);
				f.setBold(false);
				f.setScaleMode(false);
				f.reset();
				f.setTextScale(1.0f);
				if (large_field) {
					f.setTextScale(1.2f);
					f.setBold(true);
				}
				switch (code) {
				case 0:
					f.setValue("");
					break;
				case 1:
				case 27:
				case 37:
				case 54:
				case 55:
				case 60:
				case 62: {
					// Field 27 keeps the odometer, and the others use a trip distance: the whole
					// track, the current lap (37), uphill (54), downhill (55), flat (60) or GPS
					// distance (62). Feet are used only for unit system 1.
					double value = odometer;
					double dist = trackDistance;
					if (code == 37) {
						dist -= lapStartDistance;
					}
					if (code == 54) {
						dist = uphillDistance;
					}
					if (code == 55) {
						dist = downhillDistance;
					}
					if (code == 60) {
						dist = flatDistance;
					}
					if (code != 27) {
						value = dist;
					}
					if (code == 62) {
						value = gpsDistance;
					}
					if (value == -9999.0) {
						f.setBold(true);
						f.setValue("---");
						break;
					}
					int units = unitSystem;
					if (units == 1) {
						value /= 0.3048;
					}
					double unit_length = 1000.0;
					String str;
					// Below 1000 units the value is shown whole in m or ft. Above that it is shown
					// in km, or in mi at 5279.987 ft each. For example, 5000 m in a large field
					// shows 5.00 km, 12345 m shows 12.3 km, and 2000 m in system 1 is 6561.7 ft,
					// which shows 1.24 mi.
					if (value < 1000.0) {
						f.setUnit(units == 0 ? "m" : "ft");
						str = formatSafe("%.0f", value);
					} else {
						if (units != 0) {
							unit_length = 5279.987;
						}
						double km = value / unit_length;
						f.setUnit(units == 0 ? "km" : "mi");
						str = km < 10.0 && large_field ? formatSafe("%.2f", km) : formatSafe("%.1f", km);
					}
					if (large_field) {
						f.setBold(true);
					}
					f.setValue(str);
				}   break;
				case 2: {
					long moving_time = activeTime;
					long pause = currentBreak;
					long threshold = breakLimit;
					// A pause shorter than breakLimit still counts as moving time. A longer
					// pause moves into the paused total shown as the unit.
					if (pause < threshold) {
						moving_time += pause;
					}
					long paused_time = totalBreakTime;
					if (pause >= threshold) {
						paused_time += pause; // add current pause time
					}
					String str = formatDuration(moving_time);
					// Paused time under an hour uses the minutes-and-seconds form and longer time
					// uses the full duration. A small field drops the last three characters of the
					// moving time. The paused total appears as a "+" unit only when it is
					// positive.
					String duration = paused_time < 3600000 ? formatMinutesSeconds(paused_time) : formatDuration(paused_time);
					if (!large_field) {
						str = str.substring(0, str.length() - 3);
					}
					f.setBold(true);
					if (paused_time > 0) {
						f.setUnit("+" + duration);
					}
					f.setValue(str);
				}   break;
				case 3: {
					// Total paused time, including the running pause once it reaches breakLimit.
					long paused_time = totalBreakTime;
					if (currentBreak >= breakLimit) {
						paused_time += currentBreak; // add current pause time
					}
					f.setBold(true);
					if (paused_time < 3600000) {
						f.setValue(formatMinutesSeconds(paused_time));
					}
					else {
						f.setValue(formatDuration(paused_time));
					}
				}   break;
				case 4: {
					Date curDate = new GregorianCalendar().getTime();
					f.setBold(true);
					String str;
					if (large_field) {
						str = new SimpleDateFormat("HH:mm:ss").format(curDate);
					}
					else {
						str = new SimpleDateFormat("HH:mm").format(curDate);
					}
					f.setValue(str);
				}   break;
				case 5: {
					Date curDate = new GregorianCalendar().getTime();
					String str = new SimpleDateFormat("dd.MM.yyyy").format(curDate);
					f.setBold(true);
					f.setValue(str);
				}   break;
				case 6:
				case 7:
				case 8:
				case 39:
				case 61: {
					String usp = "km/h";
					if (unitSystem != 0) {
						usp = "mph";
					}
					f.setUnit(usp);
					if (code == 6) {
						// Speeds are stored in m/s; × 3.6 gives km/h, and × 0.621371192 gives mph
						// for unit system 1. For example, 5 m/s shows 18.0 km/h or 11.2 mph.
						double val = currentSpeed * 3.6;
						if (unitSystem == 1) {
							val *= 0.621371192;
						}
						f.setValue(formatSafe("%.1f", val));
						break;
					}
					if (code == 61) {
						double val = sensorSpeed * 3.6;
						if (unitSystem == 1) {
							val *= 0.621371192;
						}
						f.setValue(formatSafe("%.1f", val));
						break;
					}
					if (code == 7) {
						double val = avgSpeed * 3.6;
						if (unitSystem == 1) {
							val *= 0.621371192;
						}
						f.setValue(formatSafe("%.1f", val));
						break;
					}
					if (code == 39) {
						// Lap speed is meters × 3600 divided by milliseconds, which is km/h; 1000
						// m over 180000 ms gives 20.0. Under one second of lap time the field
						// stays blank, so the result is never based on a tiny or zero time.
						long dt = activeTime - lapStartTime;
						if (dt < 1000) {
							f.setValue("");
							break;
						}
						double val = (trackDistance - lapStartDistance) * 3600.0 / dt;
						if (unitSystem == 1) {
							val *= 0.621371192;
						}
						f.setValue(formatSafe("%.1f", val));
						break;
					}
					if (code == 8) {
						double val = maxSpeed * 3.6;
						if (unitSystem == 1) {
							val *= 0.621371192;
						}
						f.setValue(formatSafe("%.1f", val));
					}
				}   break;
				case 9:
					setAltitudeField(f, getAltitudeValue());
					break;
				case 10:
					setAltitudeField(f, smoothedElevation());
					break;
				case 11:
					setAltitudeField(f, networkElevation());
					break;
				case 12: {
					// Grades are fractions; × 100 shows percent, so 0.053 shows 5.
					String str = formatSafe("%.0f", currentSlope() * 100.0);
					f.setUnit("%");
					f.setValue(str);
				}   break;
				case 13: {
					String str = formatSafe("%.0f", slopeBaro * 100.0);
					f.setUnit("%");
					f.setValue(str);
				}   break;
				case 14: {
					String str = formatSafe("%.0f", slopeSrtm * 100.0);
					f.setUnit("%");
					f.setValue(str);
				}   break;
				case 15: {
					f.setBold(true);
					if (currentLocation == null) {
						f.setValue("---");
					} else {
						if (large_field) {
							// Six decimals in a large field and four in a small one; "---" before
							// the first location.
							String str = formatSafe("%.6f", currentLocation.getLatitude());
							f.setValue(str);
						} else {
							String str = formatSafe("%.4f", currentLocation.getLatitude());
							f.setValue(str);
						}
					}
				}   break;
				case 16: {
					f.setBold(true);
					if (currentLocation == null) {
						f.setValue("---");
					} else {
						if (large_field) {
							String str = formatSafe("%.6f", currentLocation.getLongitude());
							f.setValue(str);
						} else {
							String str = formatSafe("%.4f", currentLocation.getLongitude());
							f.setValue(str);
						}
					}
				}   break;
				case 17: {
					double meters = -9999;
					if (currentLocation != null) {
						// Location accuracy reuses the altitude formatting, so it gets the same
						// m/ft handling and shows "---" when there is no location.
						meters = currentLocation.getAccuracy();
					}
					setAltitudeField(f, meters);
				}   break;
				case 18:
					setPressureField(f, pressure, large_field);
					break;
				case 19:
					setPressureField(f, pressureSeaLevel, large_field);
					break;
				case 20: {
					String str = HtmlText.fromHtml(formatSafe("%.1f&deg;", heading)).toString();
					f.setBold(true);
					f.setValue(str);
				}   break;
				case 21:
					// The label is set again even if labels are hidden on this page. Only the
					// first code-21 field after refreshLayout clears headingView becomes the live
					// compass strip. Its sensor listener is registered at a 50000 µs rate before
					// the first redraw.
					f.setLabel(text);
					f.setScaleMode(true);
					f.setBold(true);
					f.setTextScale(0.75f);
					if (headingView == null) {
						headingView = f;
						if (compassSensor != null) {
							sensorManager.registerListener(sensorListener, compassSensor, 50000);
						}
						refreshElevationView();
					}
					break;
				case 22:
					setHeartRateField(f, heartRate);
					break;
				case 23:
					setHeartRateField(f, heartRateAvg);
					break;
				case 24:
					setHeartRateField(f, heartRateMax);
					break;
				case 25:
					setHeartRateField(f, heartRateLap);
					break;
				case 26: {
					// Always shows 0 %.
					String str = formatSafe("%.0f", 0.0);
					f.setUnit("%");
					f.setValue(str);
				}   break;
				case 28: {
					double value = -9999;
					// Climb since the start, known only when both the start and current altitude
					// differ from -9999.
					if (startElevation != -9999 && getAltitudeValue() != -9999) {
						value = getAltitudeValue() - startElevation;
					}
					setAltitudeField(f, value);
				}   break;
				case 29: {
					double value = torque;
					if (value > 0.0) {
						f.setUnit("Nm");
						f.setValue(formatSafe("%.1f", value));
						break;
					}
					f.setValue("---");
				}   break;
				case 30:
					setPowerField(f, power);
					break;
				case 31:
					setPowerField(f, powerAvg);
					break;
				case 32:
					setPowerField(f, maxPower);
					break;
				case 33:
					setCadenceField(f, cadence);
					break;
				case 34:
					setCadenceField(f, cadenceAvg);
					break;
				case 35:
					setCadenceField(f, cadenceMax);
					break;
				case 36:
				case 56:
				case 57: {
					long lap_time = 0;
					if (code == 36) {
						// Lap time counts a running pause only while it is shorter than
						// breakLimit, matching field 2. Codes 56 and 57 show accumulated uphill
						// and downhill time. A small field keeps only the first five characters of
						// the formatted duration.
						lap_time = activeTime - lapStartTime;
						long paused_time = currentBreak;
						if (paused_time < breakLimit) {
							lap_time += paused_time;
						}
					}
					if (code == 56) {
						lap_time = uphillTime;
					}
					if (code == 57) {
						lap_time = downhillTime;
					}
					String _lap_time_ = formatDuration(lap_time);
					if (!large_field) {
						_lap_time_ = _lap_time_.substring(0, 5);
					}
					f.setBold(true);
					f.setValue(_lap_time_);
				}   break;
				case 38: {
					// Altitude change since the lap started, formatted like an altitude.
					double value = smoothedElevation() - lapStartElevation;
					setAltitudeField(f, value);
				}   break;
				case 40: {
					// Lap averages from counters: the change since the lap started, divided by the
					// lap's elapsed milliseconds. Field 40 uses heart beats, field 41 energy and
					// field 42 crank revolutions.
					long gross_time = activeTime - lapStartTime + currentBreak;
					double hrate = (heartBeats - lapStartHeartBeats) / gross_time;
					setHeartRateField(f, hrate);
				}   break;
				case 41: {
					long gross_time = activeTime - lapStartTime;
					long paused_time = currentBreak;
					if (paused_time < breakLimit) {
						gross_time += paused_time;
					}
					setPowerField(f, (energy - lapStartEnergy) / gross_time);
				}   break;
				case 42: {
					long gross_time = activeTime - lapStartTime + currentBreak;
					setCadenceField(f, (crankRevolutions - lapStartRevolutions) / gross_time);
				}   break;
				case 43: {
					// An empty URL leaves the field with only its label. Otherwise the label
					// counts down the seconds to the next fetch, and when the interval has passed
					// the time is stamped and BackgroundTask 9 is started. For example, 59500 ms
					// left shows 60, since 59500 / 1000 + 1 = 60.
					if (remoteDataUrl.equals("")) {
						break;
					}
					long now = System.currentTimeMillis();
					long elapsed = remoteDataTime + remoteDataInterval - now;
					if (elapsed <= 0) {
						remoteDataTime = now;
						new BackgroundTask(9, this).start();
						elapsed = 0;
					}
					String text_3 = messages[43] + formatSafe("  %2d", elapsed / 1000 + 1);
					f.setLabel(text_3);
					f.setBold(true);
					f.setValue(remoteDataValue);
				}   break;
				case 44: {
					// Current heart rate as a percentage of user_hrate_max; 150 against 190 shows
					// 79. Zero or negative means no reading.
					float percent = heartRate * 100.0f / user_hrate_max;
					if (percent > 0.0f) {
						f.setUnit("%");
						f.setValue(formatSafe("%3.0f ", percent));
						break;
					}
					f.setValue("---");
				}   break;
				case 45: {
					f.setBold(true);
					float temp = temperature;
					// -100 is the "no temperature" sentinel.
					if (temp == -100.0f) {
						f.setValue("---");
						break;
					}
					f.setValue(formatSafe("%.1f", temp));
				}   break;
				case 46:
					// The RR interval is shown in milliseconds, with a longer unit name in large
					// fields.
					if (rrInterval > 0.0f) {
						if (large_field) {
							f.setUnit("msec");
						} else {
							f.setUnit("ms");
						}
						f.setValue(formatSafe("%.0f", rrInterval));
						break;
					}
					f.setBold(true);
					f.setValue("---");
					break;
				case 47: {
					f.setBold(true);
					f.setUnit(null);
					float value = hrvValue;
					if (value >= 0.0f) {
						f.setValue(formatSafe("%.1f", value));
						break;
					}
					f.setValue("---");
				}   break;
				case 48:
				case 49: {
					f.setBold(true);
					f.setUnit(null);
					// Field 49 shows the running average, but only once a current stress value
					// exists; until then both fields show "---".
					float value = stressValue;
					if (value >= 0.0f) {
						double shown = value;
						if (code == 49) {
							shown = stressAverage;
						}
						f.setValue(formatSafe("%.1f", shown));
						break;
					}
					f.setValue("---");
				}   break;
				case 50: {
					f.setBold(true);
					f.setUnit(null);
					float value = recoveryValue;
					if (value >= 0.0f) {
						f.setValue(formatSafe("%.1f", value));
						break;
					}
					f.setValue("---");
				}   break;
				case 51: {
					f.setBold(true);
					f.setUnit(null);
					float value = respirationRate;
					if (value >= 0.0f) {
						f.setValue(formatSafe("%.1f", value));
						break;
					}
					f.setValue("---");
				}   break;
				case 52: {
					f.setBold(true);
					f.setUnit("");
					int value = recoveryTime;
					if (value >= 0) {
						f.setValue(formatMinutesSeconds(value));
						break;
					}
					f.setValue("---");
				}   break;
				case 53: {
					f.setBold(true);
					f.setUnit(null);
					int value = eventCount;
					if (value >= 0) {
						f.setValue(formatSafe("%d", value));
						break;
					}
					f.setValue("---");
				}   break;
				case 58:
					setAltitudeField(f, uphillElevation);
					break;
				case 59:
					setAltitudeField(f, downhillElevation);
					break;
				case 63:
					setNumericField(f, verticalSpeeds[0]);
					break;
				case 64:
					setNumericField(f, verticalSpeedStats.maximum(0));
					break;
				case 65:
					f.setValue(formatSafe("%d", stepCount));
					break;
				case 66: {
					double speed_gps = 0.0;
					if (currentLocation != null) {
						// Raw GPS speed, always in km/h whatever the unit system; 0 before the
						// first location.
						speed_gps = currentLocation.getSpeed();
					}
					f.setUnit("km/h");
					f.setValue(formatSafe("%.1f", speed_gps * 3.6));
				}   break;
				case 67:
					f.setBold(true);
					if (currentLocation == null) {
						f.setValue("---");
					} else {
						if (large_field) {
							// Latitude and longitude separated by a semicolon; eight decimals in a
							// large field and six in a small one.
							String str = formatSafe("%12.8f;%12.8f", currentLocation.getLatitude(), currentLocation.getLongitude());
							f.setValue(str);
						} else {
							String str = formatSafe("%9.6f;%9.6f", currentLocation.getLatitude(), currentLocation.getLongitude());
							f.setValue(str);
						}
					}
					break;
				case 68:
					setNumericField(f, verticalSpeeds[1]);
					break;
				case 69:
					setNumericField(f, verticalSpeedStats.maximum(1));
					break;
				case 70:
					setNumericField(f, matchScore);
					break;
				case 71:
					setNumericField(f, verticalSpeeds[2]);
					break;
				case 72:
					setNumericField(f, verticalSpeedStats.maximum(2));
					break;
				case 73:
					f.setValue(formatSafe("%d", recordCount));
					break;
				case 74: {
					// Time since the recording start according to the system clock.
					long duration = System.currentTimeMillis() - startTime;
					f.setBold(true);
					f.setValue(formatMinutesSeconds(duration));
				}   break;
				}
				// idx must advance once per field in the same order as layoutDataFields, or codes
				// and touch handlers would move to other fields.
				f.invalidate();
				idx++;
			}
		}
	}

	@Override
	final void onLayoutReady() {
	}

	@Override
	public final Drawable getIconDrawable(int icon) {
		return getDrawable(icon);
	}

	@Override
	public final void setButtonRightMargin(ImageButton b) {
		((LinearLayout.LayoutParams)b.getLayoutParams()).rightMargin = dpToPx(25);
	}

	@Override
	public final void setTextWeightOne(TextView tv) {
		((LinearLayout.LayoutParams)tv.getLayoutParams()).weight = 1.0f;
	}

	@Override
	public final void setSeekBarMargins(SeekBar sb, int left, int top, int right, int bottom) {
		// The margins are given in dp and converted here; the view must sit in a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)sb.getLayoutParams();
		params.leftMargin = dpToPx(left);
		params.topMargin = dpToPx(top);
		params.rightMargin = dpToPx(right);
		params.bottomMargin = dpToPx(bottom);
	}

	@Override
	public final void setViewTopMargin(View v, int top) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
		params.topMargin = dpToPx(top);
	}

	@Override
	public final void setViewLeftMargin(View v, int left) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
		params.leftMargin = dpToPx(left);
	}

	@Override
	public final void setLayoutBottomMargin(LinearLayout v, int size) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
		params.bottomMargin = dpToPx(size);
	}

	@Override
	public final void updateLapButton() {
		// Shows "LAP" over the name of the action assigned to button slot 3. Action 10 shows the
		// current page name instead.
		String text_1 = "LAP";
		int action = buttonActions[3];
		String text_2 = buttonNames[action];
		if (action == 10) {
			text_2 = pageNames[currentPage];
		}
		setButtonLabel(leftButton, 0xFF777777, text_1, 0xFF777777, text_2);
	}

	@Override
	public final void updateStopButton() {
		// Same as updateLapButton for button slot 5 and the right button.
		String text_1 = "STOP";
		int action = buttonActions[5];
		String text_2 = buttonNames[action];
		if (action == 10) {
			text_2 = pageNames[currentPage];
		}
		setButtonLabel(rightButton, 0xFF777777, text_1, 0xFF777777, text_2);
	}

	@Override
	public final void setMenuMode(boolean on) {
		// Repeated calls with the same state do nothing, so the enter and leave steps never run
		// twice.
		if (menuMode == on) {
			return;
		}
		menuMode = on;

		if (on) {
			// Page 3 must be visible before the pager can show it, so the pager is rebuilt when it
			// was hidden.
			if (!visibleMask[3]) {
				visibleMask[3] = true;
				setupViewPager();
				refreshLayout();
			}
			// Steps forward from the current item until its visible index maps to page 3, then
			// jumps there without animation.
			int first_page = pager.getCurrentItem();
			while (findVisibleIndex(first_page) != 3) {
				first_page++;
			}
			pager.setCurrentItem(first_page, false);
			// Menu mode locks paging, hides all three buttons, and puts the map overlay in offline
			// mode zoomed to its data.
			lockPager();
			leftButton.setVisibility(View.GONE);
			centerButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			mapOverlay.setOfflineMode(true);
			mapOverlay.zoomToData();
		}
		else {
			// Leaving undoes each step: online overlay, north-up map, visible buttons, and the
			// pager restored by showPager.
			mapOverlay.setOfflineMode(false);
			mapView.setRotation(0.0f);
			mapView.postInvalidate();
			leftButton.setVisibility(View.VISIBLE);
			centerButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			showPager();
		}
	}

	public final void updateHeaderText() {
		// A gray header skips all other updates and only gets a light gray background.
		if (headerGrey) {
			headerPanel.setBackgroundColor(Color.LTGRAY);
			return;
		}

		Date currentTime = new GregorianCalendar().getTime();
		String date = new SimpleDateFormat("dd.MM.yyyy").format(currentTime);
		String clock = new SimpleDateFormat("HH:mm:ss").format(currentTime);

		// All sensor icons start hidden. Each configured Bluetooth address or ANT name then shows
		// its icon, with opacity by link state: Bluetooth states 0, 1 and 2 fade in from dim to
		// bright, and for ANT, DEAD, SEARCHING and TRACKING do the same. When both links are set,
		// the ANT state is applied last and wins.
		heartRateIcon.setVisibility(View.GONE);
		powerIcon.setVisibility(View.GONE);
		cadenceIcon.setVisibility(View.GONE);
		speedIcon.setVisibility(View.GONE);

		if (!bt_hrate_connect_address.equals("")) {
			heartRateIcon.setVisibility(View.VISIBLE);
			if (bt_hrate_connect_state == 0) heartRateIcon.setAlpha(0.20f);
			if (bt_hrate_connect_state == 1) heartRateIcon.setAlpha(0.50f);
			if (bt_hrate_connect_state == 2) heartRateIcon.setAlpha(0.80f);
		}

		if (!ANT_hr_name.equals("")) {
			heartRateIcon.setVisibility(View.VISIBLE);
			if (ANT_hr_conn_state.equals("TRACKING")) heartRateIcon.setAlpha(0.80f);
			if (ANT_hr_conn_state.equals("SEARCHING")) heartRateIcon.setAlpha(0.50f);
			if (ANT_hr_conn_state.equals("DEAD")) heartRateIcon.setAlpha(0.20f);
		}

		if (!bt_power_connect_address.equals("")) {
			powerIcon.setVisibility(View.VISIBLE);
			if (bt_power_connect_state == 0) powerIcon.setAlpha(0.30f);
			if (bt_power_connect_state == 1) powerIcon.setAlpha(0.60f);
			if (bt_power_connect_state == 2) powerIcon.setAlpha(1.00f);
		}

		if (!ANT_pwr_name.equals("")) {
			powerIcon.setVisibility(View.VISIBLE);
			if (ANT_pwr_conn_state.equals("TRACKING")) powerIcon.setAlpha(1.00f);
			if (ANT_pwr_conn_state.equals("SEARCHING")) powerIcon.setAlpha(0.60f);
			if (ANT_pwr_conn_state.equals("DEAD")) powerIcon.setAlpha(0.30f);
		}

		if (!bt_cadence_connect_address.equals("")) {
			cadenceIcon.setVisibility(View.VISIBLE);
			if (bt_cadence_connect_state == 0) cadenceIcon.setAlpha(0.30f);
			if (bt_cadence_connect_state == 1) cadenceIcon.setAlpha(0.70f);
			if (bt_cadence_connect_state == 2) cadenceIcon.setAlpha(1.00f);
		}

		if (!ANT_cad_name.equals("")) {
			cadenceIcon.setVisibility(View.VISIBLE);
			if (ANT_cad_conn_state.equals("TRACKING")) cadenceIcon.setAlpha(1.00f);
			if (ANT_cad_conn_state.equals("SEARCHING")) cadenceIcon.setAlpha(0.70f);
			if (ANT_cad_conn_state.equals("DEAD")) cadenceIcon.setAlpha(0.30f);
		}

		if (!speedBtDevice.equals("")) {
			speedIcon.setVisibility(View.VISIBLE);
			if (speedBtStatus == 0) speedIcon.setAlpha(0.30f);
			if (speedBtStatus == 1) speedIcon.setAlpha(0.60f);
			if (speedBtStatus == 2) speedIcon.setAlpha(0.90f);
		}

		if (!speedAntName.equals("")) {
			speedIcon.setVisibility(View.VISIBLE);
			if (speedAntState.equals("TRACKING")) speedIcon.setAlpha(0.90f);
			if (speedAntState.equals("SEARCHING")) speedIcon.setAlpha(0.60f);
			if (speedAntState.equals("DEAD")) speedIcon.setAlpha(0.30f);
		}

		// More sensor icons leave less room, so the header text shrinks: no icons divide
		// headerTextSize by 1.8, one by 1.9, more by 2.05. For example, 36 becomes 20, 18.9 or
		// about 17.6.
		int sensor_count = 0;
		if (heartRateIcon.getVisibility() == View.VISIBLE) sensor_count++;
		if (powerIcon.getVisibility() == View.VISIBLE) sensor_count++;
		if (cadenceIcon.getVisibility() == View.VISIBLE) sensor_count++;
		if (speedIcon.getVisibility() == View.VISIBLE) sensor_count++;
		if (sensor_count == 0) {
			headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize / 1.8f);
		} else {
			if (sensor_count == 1) {
				headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize / 1.9f);
			} else {
				headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize / 2.05f);
			}
		}

		// The lock icon follows the pager's enabled state except on the map page, which has its
		// own lock button.
		if (pager != null && currentPage != 3) {
			if (pager.isEnabled()) {
				if (pagerLockIcon != null) {
					pagerLockIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				if (pagerLockIcon != null) {
					pagerLockIcon.setVisibility(View.VISIBLE);
				}
			}
		}

		if (trackActive) {
			if (timeLimit > 0) {
				// Elapsed recording time is clamped to the range from 0 to timeLimit before it
				// feeds the progress bar.
				long current = this.currentTime - startTime;
				if (current > timeLimit) current = timeLimit;
				if (current < 0) current = 0;
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax((int)timeLimit);
				progressBar.setProgress((int)current);
			}
			else {
				progressBar.setVisibility(View.GONE);
			}
		}
		else {
			progressBar.setVisibility(View.GONE);
		}

		// Edit mode shows the edit title and the current page name and skips the status logic
		// below.
		if (editMode) {
			setPanelColor(Color.WHITE);
			headerView.setTextColor(Color.WHITE);
			String text = editModeTitle + ":  ";
			text += pageNames[currentPage];
			headerView.setText(text);
			return;
		}

		String text;
		int fg_color;
		// -1 is Color.WHITE, which setPanelColor does not match, so it keeps the gray default
		// palette.
		int bg_color = -1;
		if (menuMode) {
			fg_color = Color.WHITE;
			text = "SRTM3 Tiles";
		} else {
			// With no track name, the header shows satellites used and seen: green with the
			// accuracy in meters when there is a fix, red without one.
			if (trackName.equals("")) {
				if (hasGpsFix) {
					text = "" + formatSafe("%s    %2d / %2d", satellitesLabel, satellitesUsed, satelliteCount);
					if (currentLocation != null) {
						double acc = currentLocation.getAccuracy();
						text = text + formatSafe("     %.0f m", acc);
					}
					bg_color = Color.GREEN;
					fg_color = Color.WHITE;
				} else {
					text = "" + formatSafe("%s    %d / %d", satellitesLabel, satellitesUsed, satelliteCount);
					fg_color = Color.WHITE;
					bg_color = Color.RED;
				}
			} else {
				String text2 = "" + trackName;
				// Once a track is no longer active, the header shows the upload label while
				// uploadJob is set, otherwise "finished".
				if (!trackActive) {
					if (uploadJob != null) {
						text = uploadLabel + "  " + text2;
					}
					else {
						text = text2 + "   finished";
					}
					fg_color = Color.WHITE;
				} else {
					if (!recording) {
						text = text2 + "   stopped";
						fg_color = 0xFFFF8080;
					} else {
						if (recordingMode == 1) {
							text = text2 + "   Indoor";
							fg_color = 0xFFFFFFA0;
						} else {
							String text3;
							// While recording outdoors, the header shows the track name, then
							// "/lap" once a lap exists, then the point count. The text is green
							// with a fix, and white on red without one.
							if (lapNumber > 0) {
								text3 = text2 + formatSafe("/%d", lapNumber);
							}
							else {
								text3 = text2;
							}
							text = text3 + formatSafe("    %d", pointCount);
							if (hasGpsFix) {
								fg_color = 0xFF80FF80;
							} else {
								fg_color = Color.WHITE;
								bg_color = Color.RED;
							}
						}
					}
				}
			}
		}
		setPanelColor(bg_color);
		headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		headerView.setTextColor(fg_color);
		headerView.setText(text);
	}

	public final void showMessageBanner(String text) {
		// The banner can only be shown once until hideMessageBanner clears the flag. The toast is
		// skipped while shutting down, but the delayed LayoutRunnable is posted either way after
		// one second.
		if (bannerVisible) return;
		bannerVisible = true;
		progressBar.setProgress(0);
		updateHeaderText();
		if (!shuttingDown) {
			handler.post(new ToastRunnable(1, this, text));
		}
		handler.postDelayed(new LayoutRunnable(this, 1), 1000L);
	}

	@Override
	public final void hideMessageBanner() {
		// Ignored when no banner is shown; otherwise the progress bar is reset, the header is
		// redrawn and screenBlockedView is hidden.
		if (!bannerVisible) return;
		bannerVisible = false;
		progressBar.setProgress(0);
		updateHeaderText();
		getWindow();
		screenBlockedView.setVisibility(View.GONE);
	}

	/**
	 * Draws one bar per satellite of system use, with use <= 0 meaning all systems, sorted by PRN
	 * with a counting sort.
	 */
	final void drawSatelliteBars(BarChartView view, TextView title, TextView pc_count, String t1, int use) {

		// count satellites per signal slot

		int[] count_at_index = new int[256];
		int used = 0;
		int total = 0;

		for (int i = 0; i < satelliteCount; i++) {
			if (use <= 0 || satelliteSystems[i] == use) {
				boolean almanac = satelliteAlmanac[i];
				boolean ephemeris = satelliteEphemeris[i];
				if (satelliteUsed[i]) used++;
				count_at_index[satellitePrns[i]]++;
				total++;
			}
		}
		// After the prefix sum, each count holds the number of satellites with that PRN or lower.
		// Each satellite then takes the slot count - 1 and decrements it. For PRNs 5, 3, 5: the
		// first 5 lands in slot 2, the 3 in slot 0 and the second 5 in slot 1.
		for (int i = 1; i < 256; i++) {
			count_at_index[i] += count_at_index[i - 1];
		}

		// At least 14 bars are always drawn so bar widths stay steady with few satellites; the
		// widths together span 12 units.
		barCount = 14;
		if (total > 14) {
			barCount = total;
		}
		view.setStyle(0);
		view.clear();
		view.setBarWidth(12.0f / barCount);
		for (int i = 0; i < barCount; i++) {
			view.addBar();
		}

		title.setText(t1);
		pc_count.setText(formatSafe("%d / %d", used, total));

		for (int i = 0; i < satelliteCount; i++) {
			if (use <= 0 || satelliteSystems[i] == use) {
				float snr = satelliteSnrs[i];
				// The SNR is rounded and capped at maxSnr and scaled by a = 256 / maxSnr, going
				// from red toward green as the signal grows. For example, maxSnr 50 gives a = 5,
				// and ssr 30 gives s = 300, which is color (105, 150, 212). Satellites not used in
				// the fix are gray, and an SNR of 0.1 or less is red.
				int ssr = (int) (0.5f + snr);
				int max_snr = maxSnr;
				if (ssr > max_snr) {
					ssr = max_snr;
				}
				int a = 256 / max_snr;
				int s = a * 2 * ssr; // 0 .. 510
				int color;
				if (s < 256) {
					color = Color.rgb(255 - a * ssr, a * ssr, s);
				} else {
					color = Color.rgb(255 - a * ssr, a * ssr, 512 - s);
				}
				if (!satelliteUsed[i]) {
					color = Color.rgb(150, 150, 150);
				}
				String label = formatSafe("%d", satellitePrns[i]);
				if (snr <= 0.1f) {
					color = Color.RED;
				}
				int prn = satellitePrns[i];
				int slot = count_at_index[prn] - 1;
				count_at_index[prn] = slot;
				view.setBar(0, slot, snr, color);
				view.setBarLabel(label, slot);
			}
		}
		// Slots past the last satellite are filled with empty gray bars up to barCount.
		for (; total < barCount; total++) {
			view.setBar(0, total, 0.0, Color.GRAY);
			view.setBarLabel("", total);
		}
		view.invalidate();
	}

	public final void setPanelColor(int bg_color) {
		// A three-stop vertical gradient for the header. Blue, green and red select their own
		// palettes, and any other color, including -1, keeps the gray default.
		int[] panel_bg = new int[] { -8355712, -11513776, -10461088 };
		if (bg_color == Color.BLUE) {
			panel_bg = new int[] { -13399843, -16109432, -15052639 };
		}
		else if (bg_color == Color.GREEN) {
			panel_bg = new int[] { -11491216, -16756688, -14647232 };
		}
		else if (bg_color == Color.RED) {
			panel_bg = new int[] { -2280636, -7861739, -6218448 };
		}
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, panel_bg);
		headerPanel.setBackground(bg);
	}

	@Override
	public final void updateButtons() {

		// No button updates while shutting down.
		if (shuttingDown) {
			return;
		}

		//- button 1: "recording"

		String txt01b = buttonNames[buttonActions[3]];
		// The left button's second line is the name of action slot 3, or the current page name for
		// action 10. Its first line and color depend on the mode: fields "-" and "Reset" in edit
		// mode, LAP while recording, FINISH while a track is paused, and EXIT with no track.
		if (buttonActions[3] == 10) {
			txt01b = pageNames[currentPage];
		}
		String txt01a;
		int bk01a;
		if (editMode) {
			txt01a = fieldsLabel + " -";
			txt01b = "Reset";
			bk01a = 0xFFA00000;
		} else if (trackActive) {
			if (recording) {
				txt01a = "LAP";
				bk01a = 0xFF0000A0;
			} else {
				txt01a = "FINISH";
				bk01a = 0xFFA00000;
			}
		} else {
			txt01a = "EXIT";
			bk01a = 0xFFA00000;
		}
		setButtonLabel(leftButton, bk01a, txt01a, 0xFF111111, txt01b);

		//- button 2

		String txt02a = buttonNames[buttonActions[1]];
		// The center button shows action slot 1 over action slot 4. Page names are cut to 12
		// characters, which keeps them above the half-size threshold of setButtonLabel.
		String txt02c = buttonNames[buttonActions[4]];
		if (buttonActions[4] == 10) {
			txt02c = pageNames[currentPage];
			if (txt02c.length() > 12) {
				txt02c = txt02c.substring(0, 12);
			}
		}
		if (editMode) {
			txt02a = okLabel;
			txt02c = editCenterLabel;
		}
		setButtonLabel(centerButton, 0xFF111111, txt02a, 0xFF0000A0, txt02c);

		//- button 3: "start/stop"

		String txt03b = buttonNames[buttonActions[5]];
		if (buttonActions[5] == 10) {
			txt03b = pageNames[currentPage];
		}
		// The right button is green START by default, red STOP while recording, and fields "+" in
		// edit mode.
		int bk03a = 0xFF008020;
		String txt03a;
		if (editMode) {
			txt03a = fieldsLabel + " +";
			txt03b = editRightLabel;
		} else if (recording) {
			txt03a = "STOP";
			bk03a = 0xFFA00000;
		} else {
			txt03a = "START";
		}
		setButtonLabel(rightButton, bk03a, txt03a, 0xFF111111, txt03b);
	}

	@Override
	public final void onButtonClicked(int button) {
		// While buttonsBlocked is set, presses are ignored; otherwise the action assigned to the
		// pressed slot runs.
		if (buttonsBlocked) {
			return;
		}
		switch (buttonActions[button]) {
		case 0:
			if (recording) {
				stopRecording();
				break;
			}
			startRecording();
			break;
		case 1:
			// While recording, this action starts a lap. On a track that is active but not
			// recording, it stops recording and takes the pending location, then asks to finish.
			// With no track it shows the stop dialog.
			if (recording) {
				startLap(0);
				break;
			}
			if (trackActive) {
				recording = false;
				Location location = pendingLocation;
				pendingLocation = null;
				// Tracks with fewer than 10 points get a plain confirmation whose cancel path
				// receives the taken location.
				if (pointCount < 10) {
					final CustomDialogFragment dialog = new CustomDialogFragment(this, finishTitle);
					dialog.setMessage(trackName);
					dialog.setPositiveButton(okLabel, new DialogActionListener(this, 4));
					dialog.setNegativeButton(cancelLabel, new DialogClickListener(this, location, 7));
					dialog.showDialog(false);
					break;
				}
				final CustomDialogFragment dialog = new CustomDialogFragment(this, finishTitle);
				View view = dialog.setContentLayout(2131296289);
				((TextView) view.findViewById(2131165622)).setText(trackNameLabel);
				final EditText etext = (EditText) view.findViewById(2131165472);
				etext.setText(trackName);
				((TextView) view.findViewById(2131165333)).setText(descriptionLabel);
				final EditText pass = (EditText) view.findViewById(2131165332);
				pass.requestFocus();
				final EditText email = (EditText) view.findViewById(2131165419);
				// The email field is prefilled with the part before "@", or the whole string when
				// there is none; for example, "name@host" gives "name".
				int rampos = userEmail.indexOf("@");
				if (rampos == -1) {
					rampos = userEmail.length();
				}
				String cred = userEmail.substring(0, rampos);
				email.setText(cred);
				email.setSelection(cred.length());
				((ImageButton) view.findViewById(2131165418)).setOnClickListener(new TextFieldClickListener(this, email, 0));
				final EditText timeout = (EditText) view.findViewById(2131165422);
				timeout.setText("");
				timeout.setSelection(0);
				((ImageButton) view.findViewById(2131165421)).setOnClickListener(new TextFieldClickListener(this, timeout, 1));
				final CheckBox ref1_b = dialog.findCheckBox(2131165620);
				ref1_b.setText("  sTracks (" + userName + ")");
				ref1_b.setChecked(false);
				final CheckBox ref2_b = dialog.findCheckBox(2131165621);
				if (stravaUser.equals("")) {
					ref2_b.setText("  Strava");
				} else {
					ref2_b.setText("  Strava  (" + stravaUser + ")");
				}
				ref2_b.setChecked(false);
				// Without a user name the sTracks upload box is hidden. Only when a user name
				// exists and the Strava token is empty is the Strava box hidden.
				if (userName.equals("")) {
					ref1_b.setVisibility(View.GONE);
				} else if (stravaToken.equals("")) {
					ref2_b.setVisibility(View.GONE);
				}
				dialog.setPositiveButton(okLabel, new ConfigSaveListener(this, ref1_b, ref2_b, email, timeout, etext, pass));
				dialog.setNegativeButton(cancelLabel, new DialogActionListener(this, 5));
				dialog.showDialog(true);
				break;
			}
			showStopDialog();
			break;
		case 2:
			((sTracksInit) this).drawerMenu.showAt(1, -1, 2131558411);
			break;
		case 3:
			// The layout settings are the edit mode of the data pages.
			pauseRecording();
			break;
		case 5:
			openWayPointMap("Waypoint " + waypointCounter, true);
			break;
		case 7:
			openTrackList();
			break;
		case 8:
			showBookmarkDownload();
			break;
		case 9: {
			final CustomDialogFragment dialog = new CustomDialogFragment(this, confirmTitle);
			dialog.setMessage(confirmMessage);
			dialog.setPositiveButton(okLabel, new DialogActionListener(this, 7));
			dialog.setNegativeButton(cancelLabel, null);
			dialog.showDialog(false);
		}   break;
		case 10:
			// Toggles edit mode: resumeRecording leaves it and saves, pauseRecording enters it.
			if (editMode) {
				resumeRecording();
				break;
			}
			pauseRecording();
			break;
		case 11:
			if (trackActive) {
				finishTrack(0, null, null);
				break;
			}
			showStopDialog();
			break;
		case 12:
			if (bannerVisible) {
				hideMessageBanner();
				break;
			}
			showMessageBanner(bannerText);
			break;
		case 13:
			// Only offered with no active track. The fixed-speed row starts hidden and the default
			// is 25 km/h. The listener is attached before group.check(1), so it also sees the
			// initial choice of the sensor option, which has id 1.
			if (!trackActive) {
				String msg = " " + indoorMessage;
				indoorSpeed = 25.0f;
				final CustomDialogFragment dialog = new CustomDialogFragment(this, "Indoor Recording");
				dialog.setMessage(msg);
				attachHelpLink(dialog, "indoor.html");
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(30, 30, 30, 30);
				LinearLayout layout1 = new LinearLayout(this);
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv = dialog.newTextView();
				tv.setTextSize(18.0f);
				tv.setText("Speed   ");
				final EditText speed = dialog.newEditText();
				speed.setTextSize(18.0f);
				speed.setKeyListener(new DigitsKeyListener());
				String speed_text = formatSafe("%.1f", indoorSpeed);
				speed.setText(speed_text);
				speed.setSelection(speed_text.length());
				TextView unit = dialog.newTextView();
				unit.setTextSize(18.0f);
				unit.setText("  km/h");
				layout1.addView(speed);
				setViewLeftMargin(speed, 50);
				layout1.addView(unit);
				layout1.setVisibility(View.GONE);
				((LinearLayout.LayoutParams) speed.getLayoutParams()).width = dpToPx(100.0f);
				RadioButton sensor_button = dialog.newRadioButton();
				sensor_button.setText("   Speed Sensor");
				sensor_button.setId(1);
				RadioButton fixed_button = dialog.newRadioButton();
				fixed_button.setText("   Fixed Speed");
				fixed_button.setId(2);
				RadioGroup group = new RadioGroup(this);
				group.addView(sensor_button);
				group.addView(fixed_button);
				group.setOnCheckedChangeListener(new SpeedModeListener(layout1));
				group.check(1);
				layout.addView(group);
				layout.addView(layout1);
				setLayoutBottomMargin(layout1, 10);
				dialog.wrapView(layout);
				dialog.setPositiveButton("START", new DialogChoiceListener(this, group, speed, 3));
				dialog.setNegativeButton(cancelLabel, null);
				dialog.showDialog(false);
			}
			break;
		case 14: {
			// Moves the pager one item forward or back with animation.
			int item = pager.getCurrentItem();
			pager.setCurrentItem(item + 1, true);
		}   break;
		case 15: {
			int item = pager.getCurrentItem();
			pager.setCurrentItem(item - 1, true);
		}   break;
		}
	}

	@Override
	public final void setMapType(String s) {
		logMessage("set_map_type: " + s);
		mapType = s;
		mapView.setMapSource(s);
		if (mapOverlay != null) {
			// On satellite imagery the track is drawn yellow, elsewhere in trackColor.
			if (mapView.isSatellite()) {
				mapOverlay.setTrackColor(Color.YELLOW);
			} else {
				mapOverlay.setTrackColor(trackColor);
			}
		}
	}

	@Override
	public final void setSensorMode(int mode) {
		// Mode 1 freezes the map at mapRotation, mode 2 shows the compass overlay and listens to
		// the compass at 10000 µs, and mode 0 resets to north-up. Modes 0 and 1 unregister the
		// compass listener, and any other value only redraws the map.
		sensorMode = mode;
		if (mode == 1) {
			mapOverlay.setShowCompass(false);
			mapView.setRotation((float)mapRotation);
			mapView.setPendingRotation((float)mapRotation);
			Drawable barometer_icon = getDrawable(2131099724);
			sensorModeButton.setImageDrawable(barometer_icon);
			if (compassSensor != null) {
				sensorManager.unregisterListener(sensorListener, compassSensor);
			}
		}
		if (mode == 2) {
			mapOverlay.setShowCompass(true);
			Drawable north_icon = getDrawable(2131099708);
			sensorModeButton.setImageDrawable(north_icon);
			if (compassSensor != null) {
				sensorManager.registerListener(sensorListener, compassSensor, 10000);
			}
		}
		if (mode == 0) {
			mapOverlay.setShowCompass(false);
			mapRotation = 0.0;
			mapView.setRotation(0.0f);
			mapView.setPendingRotation(0.0f);
			Drawable null_icon = getDrawable(2131099758);
			sensorModeButton.setImageDrawable(null_icon);
			if (compassSensor != null) {
				sensorManager.unregisterListener(sensorListener, compassSensor);
			}
		}
		mapView.postInvalidate();
		mapView.invalidate();
	}

	public final void adjustChartWidth(final float scale) {
		if (chartView == null) {
			return;
		}
		ViewGroup.LayoutParams params = chartView.getLayoutParams();
		// A scale of 0 fits the chart to the screen width minus 30 dp; any other scale multiplies
		// the current width, so 1000 px × 1.5 gives 1500. The chart then shows one sample per 60
		// px, so 1500 px gives 25.
		if (scale == 0) {
			params.width = screenWidth - dpToPx(30.0f);
		}
		else {
			int countWidth = params.width;
			params.width = (int)(scale * countWidth);
		}
		chartView.setLayoutParams(params);
		int count = params.width / 60;
		chartView.setSampleCount(count);
		// A chart narrower than the screen cannot scroll and leaves the pager swipeable. A wider
		// chart enables scrolling and locks the pager, so horizontal drags scroll the chart
		// instead of changing pages.
		if (params.width < screenWidth) {
			chartScrollView.setEnabled(false);
			chartScrollView.post(new LayoutRunnable(this, 0));
			if (!pager.isEnabled()) {
				pager.setEnabled(true);
			}
		}
		else {
			chartScrollView.setEnabled(true);
			if (pager.isEnabled()) {
				pager.setEnabled(false);
				showStatus("Pager locked.");
			}
		}
	}

	@Override
	public final void setupViewPager() {
		pager = (MyViewPager)findViewById(2131165634);
		// The adapter, page setup and listeners must be in place before showPager moves to a
		// starting item.
		LayoutPagerAdapter adapter = new LayoutPagerAdapter(this, pageViews);
		pager.setAdapter(adapter);
		pager.setSaveEnabled(false);
		pager.initPages();
		pager.addOnPageChangeListener(new PageChangeListener(this));
		pager.setPageHeightListener(new PagerHeightListener(this));
		showPager();
	}

	@Override
	public final void showPager() {
		unlockPager();
		int index = countVisibleViews();
		// With more than two visible pages the pager starts at 50 times the visible count, far
		// from item 0. Otherwise it starts at item 0, sets currentPage directly and redraws.
		if (index > 2) {
			pager.setCurrentItem(index * 50, false);
		}
		else {
			pager.setCurrentItem(0, false);
			currentPage = findVisibleIndex(0);
			refreshLayout();
		}
		pager.setVisibility(View.VISIBLE);
		pager.getAdapter().notifyDataSetChanged();
	}

	@Override
	public final void unlockPager() {
		// Does nothing when already enabled. The map view is told so it can handle gestures to
		// match, and a LayoutRunnable (3 here, 2 in lockPager) is posted for the follow-up layout
		// work.
		if (pager.isEnabled()) {
			return;
		}
		pager.setEnabled(true);
		mapView.setPagerEnabled(true);
		handler.post(new LayoutRunnable(this, 3));
	}

	@Override
	final void selectPage(int page) {
		pager.setCurrentItem(page);
	}

	@Override
	public final void lockPager() {
		if (!pager.isEnabled()) return;
		pager.setEnabled(false);
		mapView.setPagerEnabled(false);
		handler.post(new LayoutRunnable(this, 2));
		showStatus("Pager locked.");
	}

	@Override
	public final void pauseRecording() {
		// Enters field edit mode: paging stops, a status message explains the mode, and the
		// current page is recolored and redrawn. Calling it again while in edit mode does nothing.
		if (editMode) return;
		pager.setEnabled(false);
		showStatus(editModeMessage);
		editMode = true;
		updateFieldColors(currentPage, -1);
		refreshLayout();
	}

	@Override
	public final void resumeRecording() {
		if (!editMode) return;
		editMode = false;

		// On the map page, leaving edit mode brings the map back online, follows the last
		// location, falling back to the first one, and restores the saved map state.
		if (currentPage == 3) {
			mapOverlay.setOfflineMode(false);
			if (lastLocation != null) {
				mapOverlay.followLocation(lastLocation);
			} else {
				if (firstLocation != null) {
					mapOverlay.followLocation(firstLocation);
				}
			}
			mapView.restoreState(mapState);
		}
		refreshLayout();
		// Saving here persists every field change made in edit mode.
		saveLayout();
		pager.setEnabled(true);
	}

	@Override
	final void configureWindow() {
		getWindow();
	}

	@Override
	public final void refreshLayout() {
		if (shuttingDown) {
			return;
		}

		// Nothing is drawn before the layout is ready. The chart and heading references are
		// cleared first so that only the current page can set them again; adjustChartWidth and
		// refreshElevationView do nothing while they are null.
		if (!layoutReady) return;
		chartView = null;
		chartScrollView = null;
		headingView = null;
		updateButtons();

		if (mapView != null) {
			mapView.setActive(currentPage == 3);
		}

		if (!headerFrozen) updateHeaderText();

		switch (currentPage) {
		case 0: fillDataFields(0); break;
		case 1: fillDataFields(1); break;
		case 2: fillDataFields(2); break;
		case 3: {
			fillDataFields(3);
			if (mapButtonStyle != 0) {
				break;
			}
			// Map button icons are redrawn in gray 80, or black over satellite imagery, and only
			// for map button style 0. The position icon turns red while the overlay follows the
			// location, and the lock icon shows the locked drawable when paging is off.
			int bgcolor = 80;
			if (mapView.isSatellite()) bgcolor = 0;
			getResources();
			trackButton.setImageBitmap(recolorBitmapResource(2131099786, bgcolor, bgcolor, bgcolor, 2.5f));
			layersButton.setImageBitmap(recolorBitmapResource(2131099805, bgcolor, bgcolor, bgcolor, 1.0f));
			if (mapOverlay.isFollowing()) {
				positionButton.setImageBitmap(recolorBitmapResource(2131099798, 230, 0, 0, 1.0f));
			}
			else {
				positionButton.setImageBitmap(recolorBitmapResource(2131099798, bgcolor, bgcolor, bgcolor, 1.0f));
			}
			directionButton.setImageBitmap(recolorBitmapResource(2131099746, bgcolor, bgcolor, bgcolor, 1.0f));
			if (pager.isEnabled()) {
				lockButton.setImageBitmap(recolorBitmapResource(2131099765, bgcolor, bgcolor, bgcolor, 1.0f));
			}
			else {
				lockButton.setImageDrawable(getDrawable(2131099766));
			}
			switch (sensorMode) {
			case 0:
				sensorModeButton.setImageBitmap(recolorBitmapResource(2131099758, bgcolor, bgcolor, bgcolor, 1.0f));
				break;
			case 1:
				sensorModeButton.setImageBitmap(recolorBitmapResource(2131099724, bgcolor, bgcolor, bgcolor, 1.0f));
				break;
			case 2:
				sensorModeButton.setImageBitmap(recolorBitmapResource(2131099708, bgcolor, bgcolor, bgcolor, 1.0f));
				break;
			}
			// The map is rotated only in sensor mode 1 with paging enabled, otherwise it stays
			// north-up.
			if (pager.isEnabled() && sensorMode == 1) {
				mapView.setRotation((float)mapRotation);
			} else {
				mapView.setRotation(0.0f);
			}
			mapView.invalidate();
			mapView.postInvalidate();
		}   break;
		case 4: {
			fillDataFields(4);
			// The first chart shows GPS only; the second shows satelliteSystem, chosen here once
			// while it is -1.
			drawSatelliteBars(gpsChart, gpsChartTitle, gpsChartCount, "GPS", 1);
			if (satelliteSystem == -1) {
				for (int i = 0; i < satelliteCount; i++) {
					if (satelliteSystems[i] == 6) {
						satelliteSystem = 6;
					}
				}
			}
			if (satelliteSystem == -1) {
				satelliteSystem = 3;
			}
			String cid;
			switch (satelliteSystem) {
			case 0: cid = "ALL"; break;
			case 1: cid = "GPS"; break;
			case 2: cid = "SBAS"; break;
			case 3: cid = "\u0413\u041b\u041e\u041d\u0410\u0421\u0421"; break;
			case 4: cid = "QZSS"; break;
			case 5: cid = "Beidou"; break;
			case 6: cid = "Galileo"; break;
			default: cid = ""; break;
			}
			drawSatelliteBars(systemChart, systemChartTitle, systemChartCount, cid, satelliteSystem);
		}   break;
		case 5: {
			chartView = (LineChartView)elevationPage.findViewById(2131165441);
			chartTitle = (TextView)elevationPage.findViewById(2131165289);
			String text = elevationLabel;
			// -1 shows every elevation source; otherwise only the chosen curve is shown, drawn in
			// translucent white. Curves 0, 1 and 2 are GPS, SRTM3 and barometer, and curve 3 is
			// always visible.
			if (elevationSource == -1) {
				text += "  (all)";
			}
			else if (elevationSource == 0) {
				text += "  (gps)";
			}
			else if (elevationSource == 1) {
				text += "  (srtm3)";
			}
			else if (elevationSource == 2) {
				text += "  (baro)";
			}
			chartTitle.setText(text);
			for (int s = 0; s < 3; s++) {
				chartView.setCurveColor(s, Color.TRANSPARENT);
			}
			if (elevationSource != -1) {
				chartView.setCurveColor(elevationSource, 0x80FFFFFF);
			}
			chartView.setCurveVisible(0, elevationSource == 0 || elevationSource == -1); // gps
			chartView.setCurveVisible(1, elevationSource == 1 || elevationSource == -1); // srtm3
			chartView.setCurveVisible(2, elevationSource == 2 || elevationSource == -1); // baro
			chartView.setCurveVisible(3, true);
			chartView.invalidate();
			chartScrollView = (MyScrollView)elevationPage.findViewById(2131165523);
			fillDataFields(5);
		}   break;
		case 6: {
			// The speed, heart rate and power pages only bind their chart and scroll view and
			// redraw; their data fields follow.
			chartView = (LineChartView)speedPage.findViewById(2131165441);
			chartTitle = (TextView)speedPage.findViewById(2131165289);
			chartView.invalidate();
			chartScrollView = (MyScrollView)speedPage.findViewById(2131165523);
			fillDataFields(6);
		}   break;
		case 7: {
			chartView = (LineChartView)heartRatePage.findViewById(2131165441);
			chartTitle = (TextView)heartRatePage.findViewById(2131165289);
			chartView.invalidate();
			chartScrollView = (MyScrollView)heartRatePage.findViewById(2131165523);
			fillDataFields(7);
		}   break;
		case 8: {
			chartView = (LineChartView)powerPage.findViewById(2131165441);
			chartTitle = (TextView)powerPage.findViewById(2131165289);
			chartView.invalidate();
			chartScrollView = (MyScrollView)powerPage.findViewById(2131165523);
			fillDataFields(8);
		}   break;
		}
	}

	public final Bitmap recolorBitmapResource(int resourceId, int red, int green, int blue, float alpha) {
		Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(dstBitmap);
		Paint paint = new Paint();

		// The matrix drops the source colors: every pixel gets the given red, green and blue, and
		// its alpha is multiplied by alpha. With 2.5, a source alpha of 100 becomes 250, so faint
		// icons turn nearly opaque. The resource is decoded again on every call.
		float[] matrix = {
				0,0,0,0,red,
				0,0,0,0,green,
				0,0,0,0,blue,
				0,0,0,alpha,0};

		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
		canvas.drawBitmap(srcBitmap,0,0,paint);

		return dstBitmap;
	}

	@Override
	public final void updateFieldColors(int page, int pos) {

		// text colors depend on the brightness of the field background

		int bwidth = fieldBorder;
		int[] bg_clrs = gridColors[page];

		// Text colors follow the brightness of the bottom gradient color. When its red, green and
		// blue sum to more than 400 the values are drawn dark, otherwise light.
		int greyval = android.graphics.Color.red(bg_clrs[1]) +
				android.graphics.Color.green(bg_clrs[1]) +
				android.graphics.Color.blue(bg_clrs[1]);

		int bg_clr1 = (0xFFFFFFFF);
		int bg_clr2 = (0xFFC8C8C8);
		if (greyval > 400) {
			bg_clr1 = (0xFF323232);
			bg_clr2 = (0xFF505050);
		}

		// Chart pages 4 to 8 also give their profile panels the gradient: two panels on page 4 and
		// one on the others.
		if (page >= 4 && page <= 8) {
			LinearLayout alti_fields = (LinearLayout)pageViews[page];
			LinearLayout profile_1 = null;
			LinearLayout profile_2 = null;
			if (page == 4) {
				profile_1 = (LinearLayout)alti_fields.findViewById(2131165296);
				profile_2 = (LinearLayout)alti_fields.findViewById(2131165297);
			} else {
				profile_1 = (LinearLayout)alti_fields.findViewById(2131165295);
			}
			GradientDrawable bg = makeGradientBackground(bg_clrs, bwidth);
			if (profile_1 != null) {
				profile_1.setBackground(bg);
			}
			if (profile_2 != null) {
				profile_2.setBackground(bg);
			}
		}

		ViewGroup frame = fieldLayouts[page];
		if (frame == null) return;

		int counter = 0;
		for (int i = 0; i < frame.getChildCount(); i++) {
			ViewGroup row = (ViewGroup)frame.getChildAt(i);
			int count = row.getChildCount();
			for (int j = 0; j < count; j++) {
				// pos -1 recolors every field, while any other value recolors only the field with
				// that index in layout order. Fields whose RowTouchHandler reports a long press
				// keep their current look.
				if (pos != -1 && counter != pos) {
					counter++;
					continue;
				}
				if (!rowHandlers[page][counter].longPressed) {
					DataView f = (DataView)row.getChildAt(j);
					f.setBackground(makeGradientBackground(bg_clrs, bwidth));
					f.setLabelColor(bg_clr2);
					f.setValueColor(bg_clr1);
					f.setUnitColor(bg_clr2);
				}
				counter++;
			}
		}
	}

	@Override
	public final void setDefaultFields(int page) {
		// Arrays at least 12 long are cleared up to index 11, and shorter ones are cleared whole,
		// before the page's defaults are written. The switch also sets layoutTypes for every page
		// from 0 to 8, which replaces the value copied from defaultLayoutTypes.
		layoutTypes[page] = defaultLayoutTypes[page];
		gridColors[page] = defaultFieldColors[page].clone();
		for (int i = 0; i < 12 && i < fieldCodes[page].length; i++) {
			fieldCodes[page][i] = 0;
		}
		switch (page) {
		case 0:
			layoutTypes[0] = 10;
			fieldCodes[0][0] = 2;
			fieldCodes[0][1] = 1;
			fieldCodes[0][2] = 6;
			fieldCodes[0][3] = 7;
			fieldCodes[0][4] = 9;
			fieldCodes[0][5] = 10;
			fieldCodes[0][6] = 30;
			fieldCodes[0][7] = 22;
			fieldCodes[0][8] = 33;
			fieldCodes[0][9] = 29;
			break;
		case 1:
			layoutTypes[1] = 10;
			fieldCodes[1][0] = 2;
			fieldCodes[1][1] = 1;
			fieldCodes[1][2] = 55;
			fieldCodes[1][3] = 54;
			fieldCodes[1][4] = 59;
			fieldCodes[1][5] = 58;
			fieldCodes[1][6] = 57;
			fieldCodes[1][7] = 56;
			fieldCodes[1][8] = 60;
			fieldCodes[1][9] = 27;
			break;
		case 2:
			layoutTypes[2] = 11;
			fieldCodes[2][0] = 21;
			fieldCodes[2][1] = 2;
			fieldCodes[2][2] = 1;
			fieldCodes[2][3] = 63;
			fieldCodes[2][4] = 64;
			fieldCodes[2][5] = 68;
			fieldCodes[2][6] = 69;
			fieldCodes[2][7] = 71;
			fieldCodes[2][8] = 72;
			fieldCodes[2][9] = 18;
			fieldCodes[2][10] = 73;
			break;
		// The map page's grid holds just two altitude fields.
		case 3: //- map page
			layoutTypes[3] = 0;
			fieldCodes[3][0] = 9;
			fieldCodes[3][1] = 10;
			break;
		case 4:
			layoutTypes[4] = 2;
			fieldCodes[4][0] = 63;
			fieldCodes[4][1] = 17;
			fieldCodes[4][2] = 64;
			fieldCodes[4][3] = 66;
			break;
		case 5:
			layoutTypes[5] = 2;
			fieldCodes[5][0] = 10;
			fieldCodes[5][1] = 11;
			fieldCodes[5][2] = 12;
			fieldCodes[5][3] = 13;
			break;
		case 6:
			layoutTypes[6] = 2;
			fieldCodes[6][0] = 25;
			fieldCodes[6][1] = 24;
			fieldCodes[6][2] = 23;
			fieldCodes[6][3] = 44;
			break;
		case 7:
			layoutTypes[7] = 2;
			fieldCodes[7][0] = 31;
			fieldCodes[7][1] = 32;
			break;
		case 8:
			layoutTypes[8] = 2;
			fieldCodes[8][0] = 7;
			fieldCodes[8][1] = 8;
			break;
		}
		// Only pages whose view exists are re-laid out; the others pick up the new codes when
		// their view is built.
		if (pageViews[page] != null) {
			layoutDataFields(page);
		}
	}

	/** The altitude of elevation slot 3, the smoothed one; -9999 when unknown. */
	final double smoothedElevation() {
		return elevations[3];
	}

	/** The altitude of elevation slot 1, the SRTM3 value from the network; -9999 when unknown. */
	final double networkElevation() {
		return elevations[1];
	}

	/** The grade of the source getAltitudeValue takes: the barometer's, else the SRTM3 one. */
	final double currentSlope() {
		if (pressureSensor != null && useBarometer) {
			return slopeBaro;
		}
		return slopeSrtm;
	}

	/** The remote data field starts over: its value is cleared and the next refresh fetches it. */
	@Override
	final void clearExtraFields() {
		remoteDataValue = "";
		remoteDataTime = 0;
	}

	@Override
	public final int getScreenWidth() {
		return screenWidth;
	}

	@Override
	public final File getHgtFolder() {
		return srtmDir;
	}

	@Override
	public final String getSelectedHgtTile() {
		return currentTile;
	}

}
