/*
 * Draws ticks + 1 numbers evenly from min at the bottom to max at the top. It uses the same
 * vertical margin fraction as the chart, so each number lines up with a grid row. Range, tick
 * count, margin and text size arrive only through setRange, which LineChartView calls on every
 * draw.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The y-axis labels beside a LineChartView; the chart sets the value range it shows.
 */
public class ChartViewVerticalLabels extends View {

    double min;
    double max;
    int ticks = 5;
    float marginY;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartViewVerticalLabels(Context context) {
        super(context);
    }

    public ChartViewVerticalLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setRange(double min, double max, int ticks, float marginY, float textSize) {
        this.min = min;
        this.max = max;
        // A count of zero or less falls back to 5, so the divisions in onDraw never divide by
        // zero.
        this.ticks = ticks > 0 ? ticks : 5;
        this.marginY = marginY;
        paint.setTextSize(textSize);
        // Redraws at once, so the labels follow the chart's range as it changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first setRange, while both ends are 0, or for an empty or
        // reversed range.
        if (max <= min) return;
        final float h = getHeight();
        final float top = h * marginY;
        final float bottom = h * (1 - marginY);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= ticks; i++) {
            // With min 0, max 50 and 5 ticks the values are 0, 10, 20, 30, 40 and 50.
            final double v = min + (max - min) * i / ticks;
            final float y = bottom - (bottom - top) * i / ticks;
            // Rounded to whole numbers and right-aligned 2 px from the right edge, with the
            // baseline lowered so the text centres on its row.
            canvas.drawText(String.format("%.0f", v), getWidth() - 2, y + paint.getTextSize() / 3, paint);
        }
    }
}
