/*
 * Builds dialogs from fields filled before showing. A constructor given a host activity runs
 * initialize for the themed context, button drawables and a time-based tag; setters store the
 * title, message, buttons, list or content and sizes; and showDialog adds the fragment under that
 * tag. The framework then calls onCreate, which applies the theme from themeIds, and either
 * onCreateDialog, which wraps buildLayout's view in an AlertDialog, or, for inline showings,
 * onCreateView, which returns that view itself. buildLayout reads the fields only when a dialog is
 * created, so setter calls made later take effect on the next showing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CustomDialogFragment extends DialogFragment {

    /**
     * Indexed by style: 0 holds no theme id, 1 and 2 the dark and light Holo themes, and 3 and 4
     * the dark and light Material themes. By default buildLayout treats styles 2 and 4 as light
     * (white background, black message). Button outlines and check drawables are set only for the
     * Holo styles 1 and 2. A style outside 0 to 4 makes initialize and onCreate throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] themeIds = { 0, android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light, android.R.style.Theme_Material, android.R.style.Theme_Material_Light };

    /**
     * Used by onActivityCreated only for inline showings whose own windowAnimations is 0; a value
     * of 0 here leaves the window's animations unchanged.
     */
    public static int defaultWindowAnimations = 0;

    /**
     * Index into themeIds, so 3 selects Theme_Material for every dialog built through the
     * constructors.
     */
    public static int defaultTheme = 3;

    /**
     * Stays 0 until setDefaultLogo runs; buildLayout copies it into a dialog's logoResource while
     * that is still 0.
     */
    private static int defaultLogoResource = 0;

    /**
     * Filled blue rectangle that ButtonTouchListener puts on a button while it is pressed.
     */
    ShapeDrawable pressedBackground;

    /**
     * Each listener stays null until its setter runs. showListener is attached to the created
     * dialog, titleClickListener to the title view, and cancelListener and dismissListener are
     * called from onCancel and onDismiss.
     */
    DialogInterface.OnShowListener showListener;

    DialogInterface.OnClickListener photoListener;

    DialogInterface.OnClickListener negativeListener;

    DialogInterface.OnClickListener positiveListener;

    View.OnClickListener titleClickListener;

    DialogInterface.OnClickListener logoListener;

    DialogInterface.OnClickListener titleImageListener;

    DialogInterface.OnCancelListener cancelListener;

    DialogInterface.OnDismissListener dismissListener;

    /**
     * Host activity; after the framework recreates the fragment it is null until onCreateView
     * takes getActivity().
     */
    FragmentActivity activity;

    /**
     * Every view is created in this context, themed with themeIds[style]. For a recreated
     * fragment, onCreateDialog falls back to the unthemed activity.
     */
    ContextThemeWrapper themedContext;

    String title;

    String message;

    /**
     * Set by buildLayout only when title is non-null; whether it exists decides if the title row
     * is added at all.
     */
    TextView titleView;

    /**
     * Non-null only after setAdapter2 or setItems. buildLayout then skips the ScrollView, since a
     * ListView scrolls itself.
     */
    ListView listView;

    /**
     * Body under the message: either the ListView from setAdapter2 or the vertical wrapper made by
     * wrapView. Whichever of them runs last replaces the other.
     */
    ViewGroup contentView;

    /**
     * Grey 2-pixel outline drawn on buttons of the Holo styles 1 and 2; ButtonTouchListener puts
     * it back on release.
     */
    ShapeDrawable normalBackground;

    int style;

    int windowAnimations;

    /**
     * Set by showDialog. When true, the fragment's own view carries the layout inside a plain
     * Dialog; when false, an AlertDialog is built.
     */
    boolean inline;

    /**
     * Fragment tag. initialize replaces the constant set in the constructors with a time-based
     * one, and showDialog removes any fragment already under it.
     */
    String tag;

    /**
     * A value of 0 makes buildLayout choose white or black from the style; any other color is used
     * as given.
     */
    int backgroundColor;

    int dividerColor;

    /**
     * Passed to the ListView in pixels, not dp.
     */
    int dividerHeight;

    /**
     * The text sizes below go to setTextSize, which reads them as scaled pixels (sp).
     */
    int titleTextSize;

    int messageTextSize;

    int buttonTextSize;

    int checkBoxTextSize;

    int radioTextSize;

    /**
     * Non-null once setPhotoButton runs; buildLayout adds a photo button only then.
     */
    String photoText;

    Button photoButton;

    String negativeText;

    Button cancelButton;

    String positiveText;

    Button okButton;

    /**
     * Raised by each button setter and only ever compared with zero, so calling one setter twice
     * still yields a single button.
     */
    int buttonCount;

    /**
     * 0 means unset, and buildLayout then takes the default. -1, set by showDialog for non-inline
     * showings, means no logo. Only a value above 0 is shown.
     */
    private int logoResource;

    /**
     * When non-null, it is shown instead of logoResource, whatever that holds.
     */
    Drawable logoDrawable;

    private int titleImageResource;

    /**
     * Padding in pixels on each side of the logo image.
     */
    private int imagePadding;

    /**
     * Extra view placed at the end of the title row, so it appears only when a title is set.
     */
    private View customView;

    /**
     * Set by buildLayout when a logo is shown; its presence picks the title's padding.
     */
    private ImageButton logoButton;

    /**
     * Cleared by setNotCancelable and read by ButtonTouchListener when a button is released. The
     * no-argument constructor leaves it false.
     */
    boolean cancelable;

    /**
     * Applied in onResume by widening the window to the screen width.
     */
    boolean fullWidth = false;

    /**
     * The framework recreates a shown dialog with this constructor when it rebuilds the activity
     * (a turn of the device); the dialog then has no content, and back closes it.
     */
    public CustomDialogFragment() {
        // Only style is set here. activity, themedContext and tag stay null and cancelable stays
        // false until onCreateDialog and onCreateView take the activity.
        this.style = CustomDialogFragment.defaultTheme;
    }

    /**
     * The constructors with a host set the same defaults and differ only in passing the title.
     */
    public CustomDialogFragment(FragmentActivity act) {
        this.style = CustomDialogFragment.defaultTheme;
        this.windowAnimations = 0;
        this.inline = false;
        this.tag = "MyDialogFragment";
        this.backgroundColor = 0;
        this.dividerColor = 0xffaaaaff;
        this.dividerHeight = 1;
        this.titleTextSize = 25;
        this.messageTextSize = 18;
        this.buttonTextSize = 17;
        this.checkBoxTextSize = 18;
        this.radioTextSize = 18;
        this.photoText = null;
        this.photoButton = null;
        this.negativeText = null;
        this.cancelButton = null;
        this.positiveText = null;
        this.okButton = null;
        this.buttonCount = 0;
        this.logoResource = 0;
        this.titleImageResource = 0;
        this.imagePadding = 0;
        this.customView = null;
        this.logoButton = null;
        this.cancelable = true;
        // Runs last, so the tag just set is replaced by a time-based one and style by
        // defaultTheme.
        this.initialize(act, null, CustomDialogFragment.defaultTheme);
    }

    public CustomDialogFragment(FragmentActivity act, String title) {
        this.style = CustomDialogFragment.defaultTheme;
        this.windowAnimations = 0;
        this.inline = false;
        this.tag = "MyDialogFragment";
        this.backgroundColor = 0;
        this.dividerColor = 0xffaaaaff;
        this.dividerHeight = 1;
        this.titleTextSize = 25;
        this.messageTextSize = 18;
        this.buttonTextSize = 17;
        this.checkBoxTextSize = 18;
        this.radioTextSize = 18;
        this.photoText = null;
        this.photoButton = null;
        this.negativeText = null;
        this.cancelButton = null;
        this.positiveText = null;
        this.okButton = null;
        this.buttonCount = 0;
        this.logoResource = 0;
        this.titleImageResource = 0;
        this.imagePadding = 0;
        this.customView = null;
        this.logoButton = null;
        this.cancelable = true;
        this.initialize(act, title, CustomDialogFragment.defaultTheme);
    }

    public static void setDefaultLogo() {
        // Every dialog built afterwards whose logoResource is still 0 in buildLayout uses this
        // fixed value as its logo image. Non-inline showings set -1 first and so skip it.
        CustomDialogFragment.defaultLogoResource = 2131099715;
    }

    /**
     * Must run before any setter or factory that creates views, since they all use themedContext.
     * It also builds the two button drawables for the chosen style.
     */
    final void initialize(FragmentActivity act, String title, int theme) {
        this.activity = act;
        this.title = title;
        this.style = theme;
        // A style outside 0 to 4 throws here.
        this.themedContext = new ContextThemeWrapper(act, CustomDialogFragment.themeIds[this.style]);
        android.view.Display display = ((WindowManager) themedContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.normalBackground = new ShapeDrawable(new RectShape());
        // Holo Light (style 2) gets a lighter grey outline than the other styles.
        if (this.style == 2) {
            this.normalBackground.getPaint().setColor(0xff707070);
        } else {
            this.normalBackground.getPaint().setColor(0xff555555);
        }
        // Stroke style draws only the 2-pixel outline and leaves the button interior transparent.
        this.normalBackground.getPaint().setStyle(Paint.Style.STROKE);
        this.normalBackground.getPaint().setStrokeWidth(2.0f);
        this.pressedBackground = new ShapeDrawable(new RectShape());
        this.pressedBackground.getPaint().setColor(0xff0077cc);
        this.pressedBackground.getPaint().setStyle(Paint.Style.FILL);
        // Unique tag based on time
        long now = System.currentTimeMillis();
        // Two dialogs initialized in the same millisecond get equal tags, and showing the second
        // one removes the first through showDialog.
        this.tag = String.format("Diag-%d", now);
    }

    /**
     * Makes a fresh styled ListView the content, replacing any view given to wrapView; item clicks
     * reach the listener through ListItemClickListener.
     */
    public final void setAdapter2(BaseAdapter adapter, DialogInterface.OnClickListener listener) {
        this.listView = newListView();
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new ListItemClickListener(this, listener));
        this.contentView = this.listView;
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public final void setButtonTextSize(int textSize) {
        this.buttonTextSize = textSize;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public final void setMessageTextSize(int textSize) {
        this.messageTextSize = textSize;
    }

    /**
     * Each button setter stores its text and listener and raises buttonCount. buildLayout orders
     * the buttons cancel, photo, OK from the left, whatever the call order.
     */
    public final void setNegativeButton(String text, DialogInterface.OnClickListener clickListener) {
        this.negativeText = text;
        this.negativeListener = clickListener;
        this.buttonCount++;
    }

    /**
     * Needs themedContext, so it must follow construction with an activity; the items then go
     * through setAdapter2 like any adapter.
     */
    public final void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        BaseAdapter adapter = new TextItemAdapter(this, themedContext, android.R.layout.simple_list_item_1, items, 0);
        setAdapter2(adapter, listener);
    }

    public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public final void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    public final void setPhotoButton(DialogInterface.OnClickListener clickListener) {
        // The label is fixed rather than taken from the caller.
        this.photoText = "Foto";
        this.photoListener = clickListener;
        this.buttonCount++;
    }

    public final void setPositiveButton(String text, DialogInterface.OnClickListener clickListener) {
        this.positiveText = text;
        this.positiveListener = clickListener;
        this.buttonCount++;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTitleClickListener(View.OnClickListener listener) {
        this.titleClickListener = listener;
    }

    public final void setTitleImage(DialogInterface.OnClickListener clickListener) {
        // Stores a fixed value as the title image. buildLayout shows it after the title with click
        // index 4.
        this.titleImageResource = 2131099741;
        this.titleImageListener = clickListener;
    }

    public final void setTitleTextSize(int textSize) {
        this.titleTextSize = textSize;
    }

    /**
     * A logoResource above 0 is shown; 0 behaves as if no logo were set.
     */
    public final void setLogo(int logoResource, DialogInterface.OnClickListener logoListener) {
        this.logoResource = logoResource;
        this.logoListener = logoListener;
    }

    public final void setImagePadding(int padding) {
        this.imagePadding = padding;
    }

    public final void setCustomView(View view) {
        this.customView = view;
    }

    public final void setFullWidth() {
        this.fullWidth = true;
    }

    public final void setNotCancelable() {
        this.cancelable = false;
    }

    public final void setWindowAnimations(int animations) {
        this.windowAnimations = animations;
    }

    /**
     * Returns null without showing when the host is finishing. Removing any fragment under the
     * same tag and adding this one in a single transaction lets redisplay show the same instance
     * again.
     */
    public final Dialog showDialog(boolean inline) {
        if (activity.isFinishing()) return null;
        this.inline = inline;
        // Non-inline showings with no logo chosen get -1, so buildLayout neither takes the default
        // logo nor shows one. Inline showings keep 0 and get the default.
        if (!inline && this.logoResource == 0) this.logoResource = -1;
        FragmentManager manager = this.activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) transaction.remove(prev);
        transaction.add(this, tag);
        // commit is asynchronous, so onCreateDialog has usually not run yet and the returned
        // dialog may be null.
        transaction.commit();
        return getDialog();
    }

    /**
     * Scales by densityDpi/160 and rounds half up: at 420 dpi, 8 dp gives 2.625 × 8 + 0.5 = 21.5,
     * so 21 pixels.
     */
    final int dpToPx(float dp) {
        DisplayMetrics metrics = this.themedContext.getResources().getDisplayMetrics();
        int px = (int) (metrics.densityDpi / 160f * dp + 0.5);
        return px;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes are not applied. It returns the
     * inflated view rather than the wrapper so callers can look up its children.
     */
    public final View inflateView(int resource) {
        LayoutInflater inflater = (LayoutInflater) this.themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(resource, null);
        this.wrapView(view);
        return view;
    }

    /**
     * The vertical wrapper becomes contentView and replaces any list set before. buildLayout gives
     * it weight 1 and, when there are buttons, a ScrollView.
     */
    public final void wrapView(View view) {
        LinearLayout layout = new LinearLayout(this.themedContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view);
        this.contentView = layout;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation themedContext is null and falls back to the plain activity; with no
        // activity either, no dialog is made.
        if (themedContext == null && (this.themedContext = getActivity()) == null) {
            return null;
        } else if (this.inline) {
            // Plain dialog from the base class; its content comes from onCreateView.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setOnShowListener(this.showListener);
            return dialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.themedContext);
            // The layout is rebuilt on every showing, so setter changes made since the last
            // showing take effect.
            builder.setView(this.buildLayout());
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(this.showListener);
            // The screen behind the dialog is not dimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // A transparent window background leaves only the layout's own background color
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            return dialog;
        }
    }

    /**
     * Only the Holo styles get the platform btn_check drawable, looked up by name; Material styles
     * keep the theme's own.
     */
    public final void styleCheckBox(CheckBox checkBox) {
        if (this.style == 2 || this.style == 1) {
            int resource = this.themedContext.getResources().getIdentifier("btn_check", "drawable", "android");
            checkBox.setButtonDrawable(resource);
        }
    }

    /**
     * Same rule as styleCheckBox, using the platform btn_radio drawable.
     */
    public final void styleRadioButton(RadioButton radioButton) {
        if (this.style == 2 || this.style == 1) {
            int resource = this.themedContext.getResources().getIdentifier("btn_radio", "drawable", "android");
            radioButton.setButtonDrawable(resource);
        }
    }

    /**
     * The empty footer makes the list draw a divider below its last item too. The divider color
     * and height are read once, when the list is made.
     */
    public final ListView newListView() {
        ListView listView = new ListView(this.themedContext);
        listView.setDivider(new ColorDrawable(this.dividerColor));
        listView.setDividerHeight(this.dividerHeight);
        listView.addFooterView(new View(themedContext));
        return listView;
    }

    /**
     * The ClipDrawable shows as much of the rounded red shape, from the left, as the progress
     * level reaches. The transparent background with a 1-pixel black stroke outlines the track.
     */
    public final ProgressBar newProgressBar() {
        ProgressBar progressBar = new ProgressBar(this.themedContext,
                null, android.R.attr.progressBarStyleHorizontal);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xffaa0000);
        drawable.setCornerRadius(this.dpToPx(8.0f));
        ClipDrawable progressDrawable = new ClipDrawable(drawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progressDrawable);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x00000000);
        background.setCornerRadius(this.dpToPx(8.0f));
        background.setStroke(1, Color.BLACK);
        progressBar.setBackground(background);
        return progressBar;
    }

    public final EditText newEditText() {
        return new EditText(this.themedContext);
    }

    public final TextView newTextView() {
        return new TextView(this.themedContext);
    }

    public final SeekBar newSeekBar() {
        return new SeekBar(this.themedContext);
    }

    public final RadioButton newRadioButton() {
        RadioButton radioButton = new RadioButton(themedContext);
        radioButton.setTextSize(this.radioTextSize);
        // dpToPx(0) is 0, so the padding is only 2 dp above and 7 dp below.
        radioButton.setPadding(this.dpToPx(0.0f), this.dpToPx(2.0f), this.dpToPx(0.0f), this.dpToPx(7.0f));
        this.styleRadioButton(radioButton);
        return radioButton;
    }

    public final CheckBox newCheckBox() {
        CheckBox checkBox = new CheckBox(this.themedContext);
        this.styleCheckBox(checkBox);
        checkBox.setTextSize(this.checkBoxTextSize);
        return checkBox;
    }

    /**
     * Assembles, top to bottom, the title row, a blue separator, the message, the content and the
     * button row; each part except the separator appears only when its fields are set. contentView
     * is reused, but buttons are made anew each time and stored in cancelButton, photoButton and
     * okButton.
     */
    private LinearLayout buildLayout() {
        // Title with optional Logo
        LinearLayout titleLayout = new LinearLayout(this.themedContext);
        // One dp in whole pixels. Later sizes multiply it, so rounding grows: at 420 dpi d is 3,
        // and 48 × d is 144 where 48 dp would be 126.
        int d = this.dpToPx(1.0f);
        if (this.logoResource == 0) logoResource = CustomDialogFragment.defaultLogoResource;
        // A logoDrawable alone also produces a logo, even when logoResource is -1.
        if (this.logoResource > 0 || this.logoDrawable != null) {
            ImageButton logoButton = new ImageButton(this.themedContext);
            logoButton.setContentDescription("sTracks Logo");
            if (this.logoDrawable != null) logoButton.setImageDrawable(this.logoDrawable);
            else logoButton.setImageResource(this.logoResource);
            logoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logoButton.setBackgroundColor(0x00000000);
            logoButton.setPadding(this.imagePadding, this.imagePadding, this.imagePadding,
                    this.imagePadding);
            // Click index 3 marks the logo. The buttons use 0 for cancel, 1 for photo and 2 for
            // OK, and the title image uses 4.
            logoButton.setOnClickListener(new IndexedClickListener(this, 3));
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The size is then overridden to a 48 d square, placed 2 d from the left and top.
            buttonParams.leftMargin = buttonParams.topMargin = 2 * d;
            buttonParams.bottomMargin = 0;
            buttonParams.height = buttonParams.width = 48 * d;
            titleLayout.addView(logoButton, buttonParams);
            this.logoButton = logoButton;
        }
        if (this.title != null) {
            this.titleView = new TextView(this.themedContext);
            this.titleView.setTextColor(0xff0077cc);
            this.titleView.setTextSize(this.titleTextSize);
            // Less left padding is used when a logo sits beside the title.
            if (this.logoButton == null)
                this.titleView.setPadding(8 * d, 0, 4 * d, 0);
            else
                this.titleView.setPadding(6 * d, 0, 4 * d, 3 * d);
            this.titleView.setGravity(Gravity.CENTER_VERTICAL);
            this.titleView.setText(this.title);
            this.titleView.setOnTouchListener(new TitleTouchListener(1, this));
            if (this.titleClickListener != null)
                this.titleView.setOnClickListener(this.titleClickListener);
            // Weight 1 lets the title take the row's spare width, which pushes the title image and
            // custom view to the right end.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            titleLayout.addView(this.titleView, titleParams);
        }
        if (this.titleImageResource != 0) {
            ImageButton titleButton = new ImageButton(this.themedContext);
            titleButton.setContentDescription("Title Button Image");
            titleButton.setImageResource(this.titleImageResource);
            titleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            titleButton.setBackgroundColor(0x00000000);
            titleButton.setOnClickListener(new IndexedClickListener(this, 4));
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.topMargin = 2 * d;
            titleLayout.addView(titleButton, buttonParams);
        }
        if (this.customView != null) {
            LinearLayout.LayoutParams customParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            customParams.topMargin = 2 * d;
            titleLayout.addView(this.customView, customParams);
        }
        // Layout
        LinearLayout layout = new LinearLayout(this.themedContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (this.backgroundColor != 0) {
            layout.setBackgroundColor(this.backgroundColor);
        } else {
            if (this.style == 2 || this.style == 4) {
                layout.setBackgroundColor(Color.WHITE);
            } else {
                layout.setBackgroundColor(Color.BLACK);
            }
        }
        // Add the title layout to main
        if (this.titleView != null) {
            // The title row is added only when a title exists, so a logo, title image or custom
            // view without a title is not shown.
            layout.addView(titleLayout);
            // 52 d is taller than the 48 d logo plus its 2 d top margin.
            titleLayout.setMinimumHeight(52 * d);
        }
        // Create and add separator line
        View separatorLine = new View(this.themedContext);
        // The separator is added even when there is no title.
        separatorLine.setBackgroundColor(0xff0077cc);
        layout.addView(separatorLine);
        // addView gave the line default LinearLayout params, so the cast holds, and those params
        // exist only after addView. At d = 3, 1.5 d gives 4 pixels.
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) separatorLine.getLayoutParams();
        separatorParams.height = (int) (1.5f * d);
        // Message text
        if (this.message != null) {
            TextView messageView = new TextView(this.themedContext);
            if (this.style == 2 || this.style == 4) {
                messageView.setTextColor(Color.BLACK);
            } else {
                messageView.setTextColor(Color.WHITE);
            }
            messageView.setTextSize(this.messageTextSize);
            // When nothing follows the message, it gets 10 d of bottom padding instead of 4 d.
            if (this.contentView == null && this.buttonCount == 0)
                messageView.setPadding(8 * d, 5 * d, 8 * d, 10 * d);
            else
                messageView.setPadding(8 * d, 5 * d, 8 * d, 4 * d);
            messageView.setText(this.message);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageParams.bottomMargin = 0;
            layout.addView(messageView, messageParams);
        }
        // Content from user given layout
        if (this.contentView != null) {
            // A dialog shown again (the track list reuses its progress dialog) takes its content
            // back from the layout of the last showing.
            if (this.contentView.getParent() != null) ((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
            // Wrapped content in a dialog with buttons goes inside a ScrollView with weight 1, so
            // it can shrink and leave room for the button row. A list, or a dialog without
            // buttons, gets the content directly.
            if (this.buttonCount > 0 && this.listView == null) {
                ScrollView scrollView = new ScrollView(this.themedContext);
                scrollView.addView(this.contentView);
                layout.addView(scrollView);
                LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                scrollParams.weight = 1;
            } else {
                layout.addView(this.contentView);
                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
                contentParams.weight = 1;
            }
        }
        // Buttons
        if (this.buttonCount != 0) {
            // Buttons share the row equally through weight 1, and each is added only when its text
            // is set.
            LinearLayout buttonLayout = new LinearLayout(this.themedContext);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (this.negativeText != null) {
                this.cancelButton = this.createButton(this.negativeText);
                this.cancelButton.setOnClickListener(new IndexedClickListener(this, 0));
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        1);
                // The -1 left margin overlaps neighbouring button outlines by one pixel.
                cancelParams.leftMargin = -1;
                buttonLayout.addView(this.cancelButton, cancelParams);
            }
            if (this.photoText != null) {
                this.photoButton = this.createButton(this.photoText);
                this.photoButton.setOnClickListener(new IndexedClickListener(this, 1));
                LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        1);
                photoParams.leftMargin = -1;
                buttonLayout.addView(this.photoButton, photoParams);
            }
            if (this.positiveText != null) {
                this.okButton = this.createButton(this.positiveText);
                this.okButton.setOnClickListener(new IndexedClickListener(this, 2));
                LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        1);
                okParams.leftMargin = -1;
                buttonLayout.addView(this.okButton, okParams);
            }
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 10 is raw pixels, not scaled with d like the other margins.
            buttonParams.topMargin = 10;
            buttonParams.bottomMargin = 0;
            layout.addView(buttonLayout, buttonParams);
        }
        return layout;
    }

    @Override
    public final LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the host after recreation.
        if (this.activity == null) this.activity = this.getActivity();
        // Hide keyboard
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Returning null for non-inline showings leaves the AlertDialog's own view in place;
        // inline showings get the whole layout here.
        return this.inline ? buildLayout() : null;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists. An own windowAnimations wins, and defaultWindowAnimations
        // applies only to inline showings.
        Window window = this.getDialog().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (this.windowAnimations != 0)
            window.getAttributes().windowAnimations = this.windowAnimations;
        else if (this.inline && CustomDialogFragment.defaultWindowAnimations != 0)
            window.getAttributes().windowAnimations = CustomDialogFragment.defaultWindowAnimations;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog; it applies the same theme index that initialize used for
        // themedContext.
        setStyle(DialogFragment.STYLE_NORMAL, CustomDialogFragment.themeIds[this.style]);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    // Callers name some members in other forms; these hand on to them.

    public final void close() {
        dismiss();
    }

    public final void dismissDialog() {
        dismiss();
    }

    public final void setAdapter(BaseAdapter adapter, DialogInterface.OnClickListener listener) {
        setAdapter2(adapter, listener);
    }

    public final void setView(View view) {
        wrapView(view);
    }

    public final View setContentLayout(int resource) {
        return inflateView(resource);
    }

    public final View inflateContent(int resource) {
        return inflateView(resource);
    }

    public final Context getDialogContext() {
        return this.themedContext;
    }

    public final ProgressBar createProgressBar() {
        return newProgressBar();
    }

    public final CheckBox createCheckBox() {
        return newCheckBox();
    }

    public final TextView createTextView() {
        return newTextView();
    }

    public final EditText createEditText() {
        return newEditText();
    }

    public final RadioButton createRadioButton() {
        return newRadioButton();
    }

    public final void applyStyle(RadioButton radioButton) {
        styleRadioButton(radioButton);
    }

    public void showDialogDefault() {
        this.showDialog(false);
    }

    public final void hideKeyboard() {
        // Does nothing when no view in the dialog holds focus.
        View focusedView = getDialog().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) this.themedContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Make sure keyboard is hidden
        hideKeyboard();
        // The keyboard is already hidden and the caller's listener runs before the base class
        // handles the dismissal.
        if (this.dismissListener != null)
            this.dismissListener.onDismiss(dialog);
        super.onDismiss(dialog);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null)
            this.cancelListener.onCancel(dialog);
    }

    public final boolean isShowing() {
        // False while no dialog exists.
        return this.getDialog() != null && this.getDialog().isShowing();
    }

    public final Button createButton(String string) {
        Button button = new Button(this.themedContext);
        button.setSingleLine(true);
        button.setText(string);
        button.setTextSize(this.buttonTextSize);
        // Only the Holo styles get the grey outline. Every button gets a mode-1
        // ButtonTouchListener, which restyles it on press and release and reports the touch to the
        // host activity.
        if (this.style == 2 || this.style == 1) button.setBackground(this.normalBackground);
        button.setOnTouchListener(new ButtonTouchListener(this, 1));
        return button;
    }

    @Override
    public final Context getContext() {
        // Returns the themed context instead of the host, so for a recreated fragment it is null
        // until onCreateDialog runs.
        return this.themedContext;
    }

    public final CheckBox findCheckBox(int resource) {
        // Searches only contentView and returns null when there is none. An id that belongs to a
        // view of another type throws ClassCastException.
        CheckBox checkBox = null;
        if (this.contentView != null) {
            checkBox = (CheckBox) this.contentView.findViewById(resource);
            if (checkBox != null) this.styleCheckBox(checkBox);
        }
        return checkBox;
    }

    public final RadioButton findRadioButton(int resource) {
        RadioButton radioButton = null;
        if (this.contentView != null) {
            radioButton = (RadioButton) this.contentView.findViewById(resource);
            if (radioButton != null) this.styleRadioButton(radioButton);
        }
        return radioButton;
    }

    public final ListView getListView() {
        return this.listView;
    }

    public final Button getCancelButton() {
        return this.cancelButton;
    }

    public final Button getOkButton() {
        return this.okButton;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = this.getDialog().getWindow();
        // On each resume after setFullWidth, the window is widened to the screen width while its
        // height stays wrapped to the content.
        if (this.fullWidth) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
