package com.cyratia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * One data field of the main screen: a small label at the top, the value large in the middle and
 * the unit small at the bottom right. In scale mode the value is a scale strip (the heading
 * field) that is shifted left by offset character widths.
 */
public class DataView extends View {

    String label = "";
    String value = "";
    String unit = "";
    boolean bold;
    boolean scaleMode;
    float textScale = 1.0f;
    double offset;
    Typeface font = Typeface.DEFAULT;
    int labelColor = Color.LTGRAY;
    int valueColor = Color.WHITE;
    int unitColor = Color.LTGRAY;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataView(Context context) {
        super(context);
    }

    public DataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        invalidate();
    }

    public void setFont(Typeface font) {
        this.font = font == null ? Typeface.DEFAULT : font;
        invalidate();
    }

    public void setScaleMode(boolean scaleMode) {
        this.scaleMode = scaleMode;
        invalidate();
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
        invalidate();
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setLabelColor(int color) {
        labelColor = color;
        invalidate();
    }

    public void setValueColor(int color) {
        valueColor = color;
        invalidate();
    }

    public void setUnitColor(int color) {
        unitColor = color;
        invalidate();
    }

    /** Clears the value and the scale shift; the label set before stays (fillDataFields). */
    public void reset() {
        value = "";
        offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        // Before the first layout the view has no size, so nothing is drawn.
        if (w == 0 || h == 0) return;
        // Label and unit text is 18% of the height, and the padding is 40% of that. For example, h
        // = 100 gives 18 px text and 7.2 px padding.
        final float small = h * 0.18f;
        final float pad = small * 0.4f;
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(small);
        paint.setColor(labelColor);
        // The baseline sits at pad + small, so the label's top ends up about pad below the top
        // edge.
        canvas.drawText(label, pad, pad + small, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(unitColor);
        canvas.drawText(unit, w - pad, h - pad, paint);
        // The value fills the space between label and unit, shrunk to fit the width.
        paint.setTypeface(Typeface.create(font, bold ? Typeface.BOLD : Typeface.NORMAL));
        float size = h * 0.5f * textScale;
        paint.setTextSize(size);
        final float width = paint.measureText(value);
        // Only a normal value is shrunk, in proportion to the free width. For example, 300 px of
        // text in 200 px of room scales the size by 2/3. A scale strip keeps its size, because it
        // is shifted and may be wider than the view.
        if (!scaleMode && width > w - 2 * pad) {
            size = size * (w - 2 * pad) / width;
            paint.setTextSize(size);
        }
        paint.setColor(valueColor);
        // Centres the value vertically, taking its height as about 0.7 of the text size, then
        // lowers it by 0.3 of the label size. For example, h = 100 and size = 50 give (100 + 35) /
        // 2 + 5.4 = 72.9.
        final float y = (h + size * 0.7f) / 2 + small * 0.3f;
        if (scaleMode) {
            paint.setTextAlign(Paint.Align.LEFT);
            // Step is the average character width; an empty value gives 0, so nothing is divided
            // by zero.
            final float step = value.length() > 0 ? paint.measureText(value) / value.length() : 0;
            // The strip is centred, then moved left by offset characters; an offset of 1.5 moves
            // it by one and a half character widths.
            canvas.drawText(value, (w - paint.measureText(value)) / 2 - (float) (offset * step), y, paint);
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value, w / 2f, y, paint);
        }
    }
}
