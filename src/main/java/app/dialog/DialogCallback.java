/*
 * Collects menu items into four parallel lists (label, look, id, separator flag) that always grow
 * together and share an index, then builds a PopupWindow from them on first show. Any add, prepare
 * or create drops the built popup, so the next show rebuilds it with the current items; width and
 * height changes also reach a popup that already exists. The row listener calls back into select,
 * which fires the three item hooks and hides the menu, and the dismiss listener turns every
 * closing, by tap or outside touch, into onHide.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup menu: a column of text rows in a PopupWindow, shown below an anchor view (or over the
 * activity when there is none). addItem's second value is a text colour when negative (it has
 * alpha bits), an icon resource when positive, and nothing when 0. Each row is a LinearLayout
 * holding its text view. A tap on a row calls onItemAction, onItemClick and onItemSelected with
 * the row, its position and its id; subclasses override the one they need.
 */
public class DialogCallback {

    final Context context;

    PopupWindow popup;

    LinearLayout listLayout;

    View anchor;

    String title;

    /**
     * Passed as the PopupWindow's focusable flag when the popup is built.
     */
    boolean modal = false;

    boolean openOnStart = false;

    int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    int style = 0;

    /**
     * Index of the row drawn highlighted; -1 matches no row.
     */
    int selection = -1;

    /**
     * 0 leaves the platform's default popup animation.
     */
    int animationStyle = 0;

    /**
     * Parallel to looks, ids and separated: entry i of each list describes row i.
     */
    final ArrayList<String> labels = new ArrayList<String>();

    final ArrayList<Integer> looks = new ArrayList<Integer>();

    final ArrayList<Integer> ids = new ArrayList<Integer>();

    final ArrayList<Boolean> separated = new ArrayList<Boolean>();

    public DialogCallback(Context context) {
        this.context = context;
    }

    public final void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public final void attach(View anchor) {
        setAnchor(anchor);
    }

    public final void setModal(boolean modal) {
        this.modal = modal;
    }

    public final void setOpenOnStart(boolean openOnStart) {
        this.openOnStart = openOnStart;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    public final void setSelection(int selection) {
        this.selection = selection;
    }

    public final void setWidth(int width) {
        this.width = width;
        // A width set after build also resizes the existing popup.
        if (this.popup != null) this.popup.setWidth(width);
    }

    public final void setHeight(int height) {
        this.height = height;
        if (this.popup != null) this.popup.setHeight(height);
    }

    /** Starts a new, empty menu. */
    public final void prepare() {
        // A showing popup is dismissed first; otherwise it would stay on screen with no reference
        // left to hide it.
        if (this.popup != null && this.popup.isShowing()) this.popup.dismiss();
        this.labels.clear();
        this.looks.clear();
        this.ids.clear();
        this.separated.clear();
        this.popup = null;
    }

    public final void create() {
        prepare();
    }

    public final void addItem(String label, int look, int id) {
        add(label, look, id, false);
    }

    public final void addSeparatedItem(String label, int look, int id) {
        add(label, look, id, true);
    }

    private void add(String label, int look, int id, boolean separator) {
        this.labels.add(label);
        this.looks.add(look);
        this.ids.add(id);
        this.separated.add(separator);
        // A popup built earlier lacks this row, so it is dropped and the next show rebuilds it.
        this.popup = null;
    }

    public final int getItemCount() {
        return this.labels.size();
    }

    public final String getItemLabel(int id) {
        // Searches by id, not position; with duplicate ids the first added item wins, and an
        // unknown id gives null.
        int position = this.ids.indexOf(id);
        return position < 0 ? null : this.labels.get(position);
    }

    public final boolean isShowing() {
        return this.popup != null && this.popup.isShowing();
    }

    /** Builds the popup from the items added so far. */
    public final void build() {
        float density = this.context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density + 0.5f);
        // Any nonzero style means the light colours.
        boolean light = this.style != 0;
        this.listLayout = new LinearLayout(this.context);
        this.listLayout.setOrientation(LinearLayout.VERTICAL);
        this.listLayout.setBackgroundColor(light ? 0xfff4f4f4 : 0xff303030);
        if (this.title != null) {
            TextView titleView = new TextView(this.context);
            titleView.setText(this.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
            titleView.setTextColor(0xff0077cc);
            titleView.setPadding(pad, pad, pad, pad / 2);
            this.listLayout.addView(titleView);
        }
        for (int i = 0; i < this.labels.size(); i++) {
            if (this.separated.get(i)) {
                View line = new View(this.context);
                line.setBackgroundColor(Color.GRAY);
                // Separator height is the density truncated, but at least 1 px: 1.5 gives 1, 3.0
                // gives 3.
                this.listLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
            }
            TextView row = new TextView(this.context);
            row.setText(this.labels.get(i));
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // A colour look replaces the theme text colour, while an icon look keeps the theme
            // colour and adds the drawable, so a row cannot have both.
            int look = this.looks.get(i);
            if (look < 0) row.setTextColor(look);
            else row.setTextColor(light ? Color.BLACK : Color.WHITE);
            if (look > 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(look, 0, 0, 0);
                row.setCompoundDrawablePadding(pad);
            }
            if (i == this.selection) row.setBackgroundColor(light ? 0xffdde8ff : 0xff404a60);
            // The listener keeps the index i, which select uses to read the id from the parallel
            // list.
            row.setOnClickListener(new MenuRowListener(this, i));
            // Each row sits in its own LinearLayout wrapper; that wrapper is the view the item
            // hooks receive.
            LinearLayout item = new LinearLayout(this.context);
            item.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.listLayout.addView(item);
        }
        ScrollView scroll = new ScrollView(this.context);
        scroll.addView(this.listLayout);
        this.popup = new PopupWindow(scroll, this.width, this.height, this.modal);
        this.popup.setBackgroundDrawable(new ColorDrawable(light ? 0xfff4f4f4 : 0xff303030));
        // With a background drawable set, outside touches can close the popup, which also triggers
        // onHide through the dismiss listener.
        this.popup.setOutsideTouchable(true);
        if (this.animationStyle != 0) this.popup.setAnimationStyle(this.animationStyle);
        this.popup.setOnDismissListener(new MenuDismissListener(this));
    }

    /** Shows the menu below the anchor, moved by x and y pixels. */
    public final void show(int mode, int x, int y) {
        // Builds lazily, so items added since the last build show up; a second show while the menu
        // is visible does nothing.
        if (this.popup == null) build();
        if (this.popup.isShowing()) return;
        if (this.anchor != null) {
            this.popup.showAsDropDown(this.anchor, x, y);
        } else {
            // Without an anchor the context must be an Activity, since its decor view serves as
            // the parent; x and y then offset from the top right corner.
            this.popup.showAtLocation(((Activity) this.context).getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, x, y);
        }
    }

    public final void open(int mode, int x, int y) {
        show(mode, x, y);
    }

    public final void show() {
        show(0, 0, 0);
    }

    /** Shows the menu with the given window animation style. */
    public final void showAt(int mode, int offset, int animationStyle) {
        // Stored so that a later rebuild uses the same animation too.
        this.animationStyle = animationStyle;
        if (this.popup != null) this.popup.setAnimationStyle(animationStyle);
        show(mode, 0, offset);
    }

    /** Moves a showing menu to x, y from its anchor. */
    public final void setPosition(int mode, int x, int y) {
        if (!isShowing()) return;
        // Passing -1 for width and height keeps the popup's current size; a hidden menu is not
        // moved.
        if (this.anchor != null) this.popup.update(this.anchor, x, y, -1, -1);
        else this.popup.update(x, y, -1, -1);
    }

    public final void hide() {
        if (this.popup != null && this.popup.isShowing()) this.popup.dismiss();
    }

    final void select(View view, int position) {
        // The id is read before the hooks run, and hide comes last, so the hooks see the menu
        // still showing; hide's dismiss then calls onHide.
        int id = this.ids.get(position);
        onItemAction(view, position, id);
        onItemClick(view, position, id);
        onItemSelected(view, position, id);
        hide();
    }

    public void onItemAction(View view, int position, int id) {
    }

    public void onItemClick(View view, int position, int id) {
    }

    public void onItemSelected(View view, int position, int id) {
    }

    public void onHide() {
    }

    /** A tap on a menu row. */
    static final class MenuRowListener implements View.OnClickListener {
        final DialogCallback owner;
        final int position;

        MenuRowListener(DialogCallback owner, int position) {
            this.owner = owner;
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            // Passes the row's parent, the wrapper LinearLayout, not the tapped TextView.
            this.owner.select((View) v.getParent(), this.position);
        }
    }

    /** Reports the menu's closing to the owner. */
    static final class MenuDismissListener implements PopupWindow.OnDismissListener {
        final DialogCallback owner;

        MenuDismissListener(DialogCallback owner) {
            this.owner = owner;
        }

        @Override
        public final void onDismiss() {
            this.owner.onHide();
        }
    }
}
