/*
 * Shows a label, a number wheel whose minimum is 0 and a unit side by side in a horizontal row.
 * Label and unit text live in fields, so they can be set before or after init(), which builds the
 * three views from those fields. The wheel exists only after init(), so setMaxValue, setValue and
 * getValue must follow it.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * A labelled whole-number picker: the label, a number wheel from 0 to the maximum and the unit in
 * one row. init() builds the row; setMaxValue, setValue and getValue act on the wheel.
 */
public class IntegerPicker extends LinearLayout {

    String label = "";

    String unit = "";

    TextView labelView;

    TextView unitView;

    NumberPicker picker;

    public IntegerPicker(Context context) {
        this(context, null);
    }

    public IntegerPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Before init() only the field changes, and init() later copies it into the new view.
     */
    public final void setLabel(String label) {
        this.label = label;
        if (this.labelView != null) this.labelView.setText(label);
    }

    /**
     * Removes any earlier children first, so a second call replaces the wheel and loses its
     * maximum and value.
     */
    public final void init() {
        removeAllViews();
        this.labelView = new TextView(getContext());
        this.labelView.setText(this.label);
        this.picker = new NumberPicker(getContext());
        this.picker.setMinValue(0);
        this.unitView = new TextView(getContext());
        this.unitView.setText(this.unit);
        addView(this.labelView);
        addView(this.picker);
        addView(this.unitView);
    }

    public final void setMaxValue(int max) {
        this.picker.setMaxValue(max);
    }

    public final void setValue(int value) {
        this.picker.setValue(value);
    }

    public final int getValue() {
        return this.picker.getValue();
    }

    public final void setUnit(String unit) {
        this.unit = unit;
        if (this.unitView != null) this.unitView.setText(unit);
    }
}
