/*
 * Spinner adapter over a String array whose item views are colored by an integer mode and a
 * selected position. createItemView builds a fresh padded TextView, picking one color pair for
 * mode 0 and another for any other mode, with the selected row overriding both; styleView restyles
 * the default view from ArrayAdapter instead. setMode and setSelectedPosition only store values,
 * so views pick them up the next time they are built.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public abstract class ColorSpinnerAdapter extends ArrayAdapter {
    Context context;
    int mode = 0;
    int selectedPosition = -1;

    public ColorSpinnerAdapter(Context context, String[] values) {
        super(context, android.R.layout.simple_spinner_item, values);
        this.context = context;
        super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public TextView createItemView(int position) {
        // Converts 10 dp to pixels with rounding: at densityDpi 480 this is 3 × 10 + 0.5 = 30.5,
        // cast to 30.
        int padding = (int) ((context.getResources().getDisplayMetrics().densityDpi / 160.0f) * 10.0f + 0.5d);
        TextView view = new TextView(this.context);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(19);
        view.setTextSize(17.0f);
        int i = this.mode;
        int backgroundColor;
        int textColor;
        if (i == 0) {
            backgroundColor = -13421773;
            textColor = -1;
        } else {
            backgroundColor = -1;
            textColor = -16777216;
        }
        // selectedPosition starts at -1, which matches no position, so no row is highlighted until
        // setSelectedPosition is called.
        if (this.selectedPosition == position) {
            int selectedColor = -16777097;
            backgroundColor = selectedColor;
            textColor = -1;
        }
        view.setBackgroundColor(backgroundColor);
        view.setTextColor(textColor);
        view.setText((String) super.getItem(position));
        return view;
    }

    public TextView styleView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextSize(18.0f);
        int i = this.mode;
        // Modes 0, 1 and 3 share one text color; mode 2 and any other value get the other.
        if (i == 0 || i == 1 || i == 3) {
            view.setTextColor(-2236963);
        } else {
            view.setTextColor(-16777216);
        }
        return view;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object getItem(int position) {
        return (String) super.getItem(position);
    }
}
