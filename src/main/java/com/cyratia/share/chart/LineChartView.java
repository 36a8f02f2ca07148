/*
 * Appends points per series index, creating series on demand, and recomputes the x and y range
 * from the visible points on every draw. Each point is then mapped into the area inside the
 * margins. Each series is filled down to the bottom edge when its fill colour is not fully
 * transparent, then stroked, then its marks are dotted. Finally the y range, times yScale, goes to
 * the attached vertical labels view, so that view is redrawn after this one.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A line chart of several series (curves) over a common x axis, as the speed, elevation, grade
 * and heart-rate pages show them. Each series has a line colour, a fill colour drawn under the
 * line and a line width. Values are kept as given; xScale and yScale convert them for display
 * (for example km to miles). Series 3 is the course when fitToCourse() fixes the x range to it.
 */
public class LineChartView extends View {

    /**
     * Points and marks are {x, y} pairs in the units they were added in.
     */
    static final class Series {
        int lineColor;
        int fillColor;
        float width;
        boolean visible = true;
        final ArrayList<double[]> points = new ArrayList<double[]>();
        final ArrayList<double[]> marks = new ArrayList<double[]>();
    }

    final ArrayList<Series> series = new ArrayList<Series>();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ChartViewVerticalLabels verticalLabels;
    float marginX = 0.1f;
    float marginY = 0.06f;
    int gridColor = Color.GRAY;
    boolean grid;
    int xTicks = 10;
    int yTicks = 5;
    /**
     * Minimum y span; onDraw declares a local of the same name, hence this.maxY there.
     */
    int maxY;
    int sampleCount;
    float fontSize = 12;
    double xFactor = 1.0;
    double yFactor = 1.0;
    double xScale = 1.0;
    double yScale = 1.0;
    /**
     * While set, only series 3 decides the x range, provided it exists and has points.
     */
    boolean courseRange;

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSeries(int lineColor, int fillColor, float width) {
        final Series s = new Series();
        s.lineColor = lineColor;
        s.fillColor = fillColor;
        s.width = width;
        series.add(s);
    }

    /**
     * Any index past the end creates series with a white line, no fill and width 2; asking for
     * index 3 on an empty chart creates four series.
     */
    Series get(int index) {
        while (series.size() <= index) addSeries(Color.WHITE, Color.TRANSPARENT, 2f);
        return series.get(index);
    }

    public void addPoint(double x, double y, int index) {
        get(index).points.add(new double[] { x, y });
        postInvalidate();
    }

    /** Adds a point that is also drawn as a dot. */
    public void markPoint(double x, double y, int index) {
        get(index).marks.add(new double[] { x, y });
        // The mark also goes into the points, so it is part of the line and the range.
        addPoint(x, y, index);
    }

    public void clear(int index) {
        get(index).points.clear();
        get(index).marks.clear();
        // Only the one series is emptied; its colours and visibility stay.
        postInvalidate();
    }

    public void clearAll() {
        for (Series s : series) {
            s.points.clear();
            s.marks.clear();
        }
        postInvalidate();
    }

    public int size(int index) {
        // Asking for the size of a missing series creates it.
        return get(index).points.size();
    }

    /** Fixes the x range to the course (series 3). */
    public void fitToCourse() {
        courseRange = true;
        postInvalidate();
    }

    /** Lets the x range follow all visible series again. */
    public void resetRange() {
        courseRange = false;
        postInvalidate();
    }

    public void setCurveColor(int index, int fillColor) {
        get(index).fillColor = fillColor;
        postInvalidate();
    }

    public void setCurveVisible(int index, boolean visible) {
        get(index).visible = visible;
        postInvalidate();
    }

    public void setFontSize(int size) {
        fontSize = size;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void showGrid() {
        grid = true;
    }

    public void setMarginX(float margin) {
        marginX = margin;
    }

    public void setMarginY(float margin) {
        marginY = margin;
    }

    /** The smallest y range shown, so a flat curve is not blown up. */
    public void setMaxY(int max) {
        maxY = max;
    }

    public void setSampleCount(int count) {
        sampleCount = count;
    }

    public void setTicks(int xTicks, int yTicks) {
        this.xTicks = xTicks;
        this.yTicks = yTicks;
    }

    public void setVerticalLabels(ChartViewVerticalLabels labels) {
        verticalLabels = labels;
    }

    /** The factors that convert metric values to imperial units. */
    public void setXFactor(double factor) {
        xFactor = factor;
    }

    public void setYFactor(double factor) {
        yFactor = factor;
    }

    /** The factors applied for display: 1.0 for metric, or the imperial factor. */
    public void setXScale(double scale) {
        xScale = scale;
        postInvalidate();
    }

    public void setYScale(double scale) {
        yScale = scale;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float w = getWidth();
        final float h = getHeight();
        // Both bounds start at the opposite extreme so the first point sets them;
        // -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < series.size(); i++) {
            final Series s = series.get(i);
            if (!s.visible) continue;
            for (double[] p : s.points) {
                // Points whose y is exactly -9999 are left out of the range here and out of the
                // line below.
                if (p[1] == -9999) continue;
                // The y range still comes from every visible series; only the x range is narrowed
                // to the course.
                if (!courseRange || i == 3 || series.size() <= 3 || series.get(3).points.isEmpty()) {
                    minX = Math.min(minX, p[0]);
                    maxX = Math.max(maxX, p[0]);
                }
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
        }
        // No usable point: x runs 0..1 and y runs 0..maxY, or 0..1 when maxY is not positive.
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = this.maxY > 0 ? this.maxY : 1;
        }
        // A single x value would divide by zero in the mapping below.
        if (maxX == minX) maxX = minX + 1;
        // Enforces the minimum span: with maxY 20 and data from 100 to 105 the axis shows 100 to
        // 120.
        if (maxY - minY < this.maxY) maxY = minY + this.maxY;
        // Catches a flat curve when no minimum span is set.
        if (maxY == minY) maxY = minY + 1;
        final float left = w * marginX, right = w * (1 - marginX / 2);
        final float top = h * marginY, bottom = h * (1 - marginY);
        if (grid) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(gridColor);
            for (int i = 0; i <= xTicks; i++) {
                // With xTicks 0 the loop still draws one line, at the left edge.
                final float x = left + (right - left) * i / Math.max(1, xTicks);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            // Rows are clamped to 1..10, the same count passed to the labels, so rows and labels
            // line up.
            final int rows = Math.max(1, Math.min(yTicks, 10));
            for (int i = 0; i <= rows; i++) {
                final float y = bottom - (bottom - top) * i / rows;
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        for (Series s : series) {
            if (!s.visible || s.points.isEmpty()) continue;
            final Path line = new Path();
            boolean first = true;
            // x of the last drawn point, where the fill drops to the bottom edge.
            float lastX = left;
            for (double[] p : s.points) {
                if (p[1] == -9999) continue;
                // With minX 0, maxX 10, left 100 and right 950, x = 5 maps to 525.
                final float x = (float) (left + (right - left) * (p[0] - minX) / (maxX - minX));
                // Subtracted from bottom because canvas y grows downward.
                final float y = (float) (bottom - (bottom - top) * (p[1] - minY) / (maxY - minY));
                if (first) line.moveTo(x, y);
                else line.lineTo(x, y);
                first = false;
                lastX = x;
            }
            // Every point was skipped, so this series draws nothing.
            if (first) continue;
            if (Color.alpha(s.fillColor) != 0) {
                final Path fill = new Path(line);
                fill.lineTo(lastX, bottom);
                final double[] p0 = s.points.get(0);
                // Closes the fill back along the bottom edge to the x of the series' first stored
                // point.
                fill.lineTo((float) (left + (right - left) * (p0[0] - minX) / (maxX - minX)), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.fillColor);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s.width);
            paint.setColor(s.lineColor);
            canvas.drawPath(line, paint);
            // Marks are filled circles twice the line width in radius, in the line colour still
            // set on the paint.
            paint.setStyle(Paint.Style.FILL);
            for (double[] p : s.marks) {
                final float x = (float) (left + (right - left) * (p[0] - minX) / (maxX - minX));
                final float y = (float) (bottom - (bottom - top) * (p[1] - minY) / (maxY - minY));
                canvas.drawCircle(x, y, s.width * 2, paint);
            }
        }
        // This runs on every draw, and setRange redraws the labels view each time.
        if (verticalLabels != null)
            verticalLabels.setRange(minY * yScale, maxY * yScale, Math.max(1, Math.min(yTicks, 10)), marginY,
                    fontSize * getResources().getDisplayMetrics().scaledDensity);
    }
}
