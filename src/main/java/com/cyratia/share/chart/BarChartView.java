/*
 * Keeps bars, y-axis labels and style settings in fields that the setters change, and redraws
 * everything from them in onDraw. setBar and setBarLabel grow the bar list on demand, so bars can
 * be filled in any order. Positions come from fractions of the view's width and height. Labels are
 * drawn first as grid lines, then the bars, each with its label at the foot of the view.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A bar chart: bars added in order, each holding one value per series, with a label under it,
 * and labels for the y axis. Values run from 0 to maxY; an inverted axis grows the bars
 * downwards from the top (the descent chart under the ascent chart).
 */
public class BarChartView extends View {

    static final class Bar {
        String label = "";
        /**
         * Each entry is {value, colour}, with the colour int stored as a double and cast back in
         * onDraw.
         */
        final ArrayList<double[]> values = new ArrayList<double[]>();
    }

    final ArrayList<Bar> bars = new ArrayList<Bar>();
    final ArrayList<String> labels = new ArrayList<String>();
    /**
     * Filled by addSeries only; onDraw takes each bar's colour from its values instead.
     */
    final ArrayList<int[]> seriesColors = new ArrayList<int[]>();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean inverted;
    /**
     * Top of the value scale; a value of maxY fills the whole height between the margins.
     */
    int maxY = 100;
    /**
     * Style 1 draws all series of a bar at full width over one another, in order; any other style
     * puts them side by side.
     */
    int style;
    int gridColor = Color.GRAY;
    float barWidth = 0.8f;
    float marginX = 0.1f;
    float marginY = 0.06f;

    public BarChartView(Context context) {
        super(context);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSeries(int lineColor, int fillColor, int width) {
        seriesColors.add(new int[] { lineColor, fillColor, width });
    }

    public void addBar() {
        bars.add(new Bar());
        postInvalidate();
    }

    /** Adds a y-axis label; the labels are spread evenly from the top. */
    public void addLabel(String label) {
        // Does not redraw; the label appears at the next draw.
        labels.add(label);
    }

    public void clear() {
        // Removes the bars only; labels and series colours stay.
        bars.clear();
        postInvalidate();
    }

    public void invertAxis() {
        // Toggles rather than sets, so calling it twice restores the normal axis; it does not
        // redraw.
        inverted = !inverted;
    }

    /** Sets the value of one series of a bar, drawn in the given colour. */
    public void setBar(int bar, int series, double value, int color) {
        while (bars.size() <= bar) bars.add(new Bar());
        // Setting bar 3 on an empty chart first creates bars 0 to 2 with no values.
        final ArrayList<double[]> values = bars.get(bar).values;
        while (values.size() <= series) values.add(new double[] { 0, Color.WHITE });
        // Skipped series in between hold value 0, so they draw with no height.
        values.set(series, new double[] { value, color });
        postInvalidate();
    }

    public void setBarLabel(String label, int bar) {
        while (bars.size() <= bar) bars.add(new Bar());
        // Grows the bar list like setBar, so a label can come before any value.
        bars.get(bar).label = label;
        postInvalidate();
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setMarginX(float margin) {
        marginX = margin;
    }

    public void setMarginY(float margin) {
        marginY = margin;
    }

    public void setMaxY(int max) {
        maxY = max;
    }

    public void setStyle(int style) {
        this.style = style;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float w = getWidth();
        final float h = getHeight();
        // The right margin is half the left one; width 1000 with marginX 0.1 gives left 100 and
        // right 950.
        final float left = w * marginX, right = w * (1 - marginX / 2);
        final float top = h * marginY, bottom = h * (1 - marginY);
        final float textSize = Math.max(10f, h * 0.06f);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        for (int i = 0; i < labels.size(); i++) {
            // Labels run from top to bottom evenly: height 500 and marginY 0.06 give top 30 and
            // bottom 470, so five labels sit at 30, 140, 250, 360 and 470. A single label goes at
            // the top.
            final float y = labels.size() > 1 ? top + (bottom - top) * i / (labels.size() - 1) : top;
            // With the axis inverted the order is mirrored, so the first label sits at the bottom.
            final float ly = inverted ? bottom - (y - top) : y;
            paint.setColor(gridColor);
            canvas.drawLine(left, ly, right, ly, paint);
            paint.setColor(Color.LTGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            // Right-aligned 4 px left of the plot, baseline lowered by a third of the text size so
            // the text centres on its line.
            canvas.drawText(labels.get(i), left - 4, ly + textSize / 3, paint);
        }
        // Stops after the labels when there is nothing to draw; this also keeps slot and v[0] /
        // maxY from dividing by zero.
        if (bars.isEmpty() || maxY <= 0) return;
        final float slot = (right - left) / bars.size();
        for (int b = 0; b < bars.size(); b++) {
            final Bar bar = bars.get(b);
            final int n = Math.max(1, bar.values.size());
            // Slot 850 / 5 bars = 170, times barWidth 0.8 = 136; split among two series that gives
            // 68 each.
            final float bw = slot * barWidth / (style == 1 ? 1 : n);
            for (int s = 0; s < bar.values.size(); s++) {
                final double[] v = bar.values.get(s);
                // Clamped to 0..maxY: with maxY 100, 150 fills the full height and -5 draws
                // nothing.
                final float len = (float) Math.min(1.0, Math.max(0.0, v[0] / maxY)) * (bottom - top);
                // Centres the bar group in its slot: 170 × (1 - 0.8) / 2 = 17 px of space on each
                // side.
                final float x0 = left + slot * b + slot * (1 - barWidth) / 2 + (style == 1 ? 0 : bw * s);
                paint.setColor((int) v[1]);
                if (inverted)
                    canvas.drawRect(x0, top, x0 + bw, top + len, paint);
                else
                    canvas.drawRect(x0, bottom - len, x0 + bw, bottom, paint);
            }
            paint.setColor(Color.LTGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            // The bar label's baseline is 2 px above the view's bottom edge in either axis
            // direction.
            canvas.drawText(bar.label, left + slot * (b + 0.5f), inverted ? h - 2 : h - 2, paint);
        }
    }
}
