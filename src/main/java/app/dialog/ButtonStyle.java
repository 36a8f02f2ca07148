/*
 * Builds and shows a themed dialog whose content is a scrolling column of buttons, one per item
 * given to setItems. show() picks the theme from the static style index, creates every button and
 * keeps the dialog, so setItems and setOnCancelListener must come before show to take effect. A
 * click goes through ItemButtonListener to select, which reports the index to the item listener
 * and then dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A dialog that offers its items as a column of outlined buttons; a button press calls the item
 * listener with the item's index and closes the dialog. The theme is defaultStyles[activeStyle].
 */
public class ButtonStyle {

    /** Themes by style index, as in CustomDialogFragment.themeIds. */
    public static int[] defaultStyles = CustomDialogFragment.themeIds;

    /**
     * Fallback index used when activeStyle lies outside defaultStyles.
     */
    public static int defaultStyle = 3;

    /**
     * Static, so changing it changes the theme of every dialog shown afterwards, not only this
     * one's.
     */
    public static int activeStyle = 3;

    final Activity activity;

    Drawable normalBackground;

    Drawable pressedBackground;

    CharSequence[] items;

    DialogInterface.OnClickListener itemListener;

    DialogInterface.OnCancelListener cancelListener;

    Dialog dialog;

    public ButtonStyle(Activity activity) {
        this.activity = activity;
        // Outlined grey frame, a 2 px stroke with no fill, that each button starts with.
        ShapeDrawable normal = new ShapeDrawable(new RectShape());
        normal.getPaint().setColor(0xff555555);
        normal.getPaint().setStyle(Paint.Style.STROKE);
        normal.getPaint().setStrokeWidth(2.0f);
        this.normalBackground = normal;
        // Filled blue shape kept for the pressed look.
        ShapeDrawable pressed = new ShapeDrawable(new RectShape());
        pressed.getPaint().setColor(0xff0077cc);
        pressed.getPaint().setStyle(Paint.Style.FILL);
        this.pressedBackground = pressed;
    }

    public final void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemListener = listener;
    }

    public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public final Dialog getDialog() {
        return this.dialog;
    }

    public final void show() {
        int style = ButtonStyle.activeStyle;
        // Negative or too large indexes fall back to defaultStyle, so a bad saved value still
        // yields a theme.
        if (style < 0 || style >= ButtonStyle.defaultStyles.length) style = ButtonStyle.defaultStyle;
        this.dialog = new Dialog(this.activity, ButtonStyle.defaultStyles[style]);
        // Styles 2 and 4 count as light, giving white background and black text; every other style
        // gets black with white text.
        boolean light = style == 2 || style == 4;
        // 8 dp in pixels, rounded: at density 2.0 this is 16.5, stored as 16.
        int pad = (int) (8 * this.activity.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout layout = new LinearLayout(this.activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(light ? Color.WHITE : Color.BLACK);
        // A null items array gives a dialog with no buttons instead of failing.
        for (int i = 0; this.items != null && i < this.items.length; i++) {
            Button button = new Button(this.activity);
            button.setText(this.items[i]);
            button.setTextColor(light ? Color.BLACK : Color.WHITE);
            button.setBackground(this.normalBackground);
            button.setOnTouchListener(new ButtonTouchListener(this, 0));
            button.setOnClickListener(new ItemButtonListener(this, i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Half the padding goes between buttons, e.g. 8 px when pad is 16.
            params.topMargin = pad / 2;
            layout.addView(button, params);
        }
        ScrollView scroll = new ScrollView(this.activity);
        scroll.addView(layout);
        this.dialog.setContentView(scroll);
        // A transparent window background, so only the layout's own colour shows around the
        // buttons.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.dialog.setOnCancelListener(this.cancelListener);
        this.dialog.show();
    }

    final void select(int index) {
        // The listener runs before dismiss, so it still sees the dialog open; a null listener just
        // closes it.
        if (this.itemListener != null) this.itemListener.onClick(this.dialog, index);
        this.dialog.dismiss();
    }

    /** A press on the button of one item. */
    static final class ItemButtonListener implements View.OnClickListener {
        final ButtonStyle owner;
        final int index;

        ItemButtonListener(ButtonStyle owner, int index) {
            this.owner = owner;
            this.index = index;
        }

        @Override
        public final void onClick(View v) {
            this.owner.select(this.index);
        }
    }
}
