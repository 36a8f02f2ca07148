/*
 * Shows a dialog with a message, a spinner or a horizontal bar, and a count line, all built in
 * code on the first open. Until the views exist the setters only store values; after that each
 * setter calls refresh, which updates the views at once on the UI thread or posts the shared
 * refresher from other threads. show and dismiss change the open flag on the calling thread but do
 * the fragment work through posted Opener and Closer runnables, so a dismiss that arrives before a
 * posted open cancels it.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * A CustomDialogFragment with a message, a progress bar (style 0 a spinner, 1 a horizontal bar)
 * and a "progress / max" line. Its setters, show and close may be called from any thread; the views
 * are updated on the UI thread.
 */
public class ProgressDialog extends CustomDialogFragment {

    /**
     * Read by both constructors, so changing it affects only dialogs built afterwards.
     */
    public static int defaultStyle = 0;

    /**
     * 1 builds a horizontal bar; every other value takes the spinner branch in prepare and skips
     * the bar updates in refreshViews.
     */
    int progressStyle;

    /**
     * Used only by the horizontal style, for the bar and for the count line.
     */
    int max = 100;

    int progress = 0;

    boolean indeterminate = false;

    boolean interruptible = false;

    /**
     * Set by show and cleared by dismiss on the calling thread, before any posted work runs;
     * showNow checks it before opening.
     */
    boolean open = false;

    /**
     * 0 means no custom color; refreshViews sets it back to 0 once the colored drawable is
     * applied, so later refreshes don't rebuild it.
     */
    int barColor = 0;

    String progressMessage;

    String progressText;

    String numberFormat = "%d / %d";

    /**
     * Guards prepare so the layout is built at most once per instance.
     */
    private boolean prepared = false;

    private TextView messageView;

    private ProgressBar progressBar;

    private TextView numberView;

    /**
     * Bound to the main looper, so work posted here reaches the views from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One shared runnable; posting it several times queues several runs, and each reads the latest
     * fields.
     */
    private final Runnable refresher = new Refresher(this);

    /** For the framework, which recreates a shown dialog when it rebuilds the activity. */
    public ProgressDialog() {
        // The style is copied at construction; a later change must come before the first open,
        // since prepare chooses the bar kind only once.
        this.progressStyle = ProgressDialog.defaultStyle;
    }

    public ProgressDialog(FragmentActivity activity) {
        super(activity);
        this.progressStyle = ProgressDialog.defaultStyle;
    }

    public final void setProgressStyle(int style) {
        this.progressStyle = style;
    }

    public final void setStyle(int style) {
        this.progressStyle = style;
    }

    public final void setIcon(int icon) {
        setLogo(icon, null);
    }

    public final void setIcon(Drawable icon) {
        this.logoDrawable = icon;
    }

    public final void setColor(int color) {
        this.barColor = color;
        // Before the first open refresh returns at once, and prepare's refreshViews applies the
        // stored color later.
        refresh();
    }

    public final void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        refresh();
    }

    public final void setInterruptible(boolean interruptible) {
        // Read only in prepare, so it must be set before the first open for the Cancel button to
        // appear.
        this.interruptible = interruptible;
    }

    @Override
    public void setMessage(String message) {
        this.progressMessage = message;
        refresh();
    }

    public final void setProgressTitle(String title) {
        setTitle(title);
        refresh();
    }

    public final void setProgressText(String text) {
        this.progressText = text;
        refresh();
    }

    public final void setProgressNumberFormat(String format) {
        this.numberFormat = format;
        refresh();
    }

    public final void setProgressFormat(String format) {
        setProgressNumberFormat(format);
    }

    public final void setMax(int max) {
        this.max = max;
        refresh();
    }

    public final void setMaxProgress(int max) {
        setMax(max);
    }

    public final void setProgressMax(int max) {
        setMax(max);
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        refresh();
    }

    public final void updateProgress(int progress) {
        setProgress(progress);
    }

    public final void stepProgress() {
        // Example: with progress 4 and max 10, the count line of a determinate horizontal bar
        // reads "5 / 10" after the refresh.
        this.progress++;
        refresh();
    }

    public final int getProgress() {
        return this.progress;
    }

    public final int getMax() {
        return this.max;
    }

    public final boolean isProgressOpen() {
        return this.open;
    }

    /** Opens the dialog; from another thread it opens a moment later on the UI thread. */
    public final void show() {
        // A second show while the dialog is open does nothing.
        if (this.open) return;
        // Set before the post, so a dismiss called before the Opener runs clears it and showNow
        // returns without opening.
        this.open = true;
        if (Looper.myLooper() == Looper.getMainLooper()) showNow();
        else this.mainHandler.post(new Opener(this));
    }

    final void showNow() {
        // A close that came before the posted open wins.
        if (!this.open) return;
        prepare();
        showDialog(false);
    }

    public final void showProgress() {
        show();
    }

    public final void openProgress() {
        show();
    }

    @Override
    public final void showDialogDefault() {
        show();
    }

    public final void closeProgress() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Cleared on the calling thread, so an Opener that is still queued sees it.
        this.open = false;
        // Posted, so a dismiss right after show finds the fragment added.
        this.mainHandler.post(new Closer(this));
    }

    final void dismissNow() {
        // A dismiss of a dialog that was never shown, or whose posted open was cancelled, finds it
        // not added and does nothing.
        if (isAdded()) super.dismiss();
    }

    private void prepare() {
        if (this.prepared) return;
        this.prepared = true;
        LinearLayout layout = new LinearLayout(this.themedContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // d is the pixel size of one dp, so the padding is 8, 4, 8 and 8 dp and the bar 16 dp
        // tall.
        int d = dpToPx(1.0f);
        layout.setPadding(8 * d, 4 * d, 8 * d, 8 * d);
        this.messageView = newTextView();
        this.messageView.setTextSize(this.messageTextSize);
        layout.addView(this.messageView);
        if (this.progressStyle == 1) {
            this.progressBar = newProgressBar();
            layout.addView(this.progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 16 * d));
        } else {
            this.progressBar = new ProgressBar(this.themedContext);
            // The spinner is always indeterminate; indeterminate, max and progress reach only the
            // horizontal bar.
            this.progressBar.setIndeterminate(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            layout.addView(this.progressBar, params);
        }
        this.numberView = newTextView();
        this.numberView.setGravity(Gravity.RIGHT);
        layout.addView(this.numberView);
        wrapView(layout);
        // interruptible is read only here, so changing it after the first open adds no button.
        if (this.interruptible) setNegativeButton("Cancel", new CancelButtonListener(this));
        // Applies everything the setters stored while the views were still null.
        refreshViews();
    }

    private void refresh() {
        // Before prepare there are no views; prepare applies the stored fields itself.
        if (this.messageView == null) return;
        // On the UI thread the views change at once; from other threads the change shows when the
        // main looper runs the refresher.
        if (Looper.myLooper() == Looper.getMainLooper()) refreshViews();
        else this.mainHandler.post(this.refresher);
    }

    final void refreshViews() {
        if (this.messageView == null) return;
        this.messageView.setText(this.progressMessage == null ? "" : this.progressMessage);
        // The base class's titleView may be null, in which case the title is left alone.
        if (this.titleView != null && this.title != null) this.titleView.setText(this.title);
        if (this.progressStyle == 1) {
            this.progressBar.setIndeterminate(this.indeterminate);
            this.progressBar.setMax(this.max);
            this.progressBar.setProgress(this.progress);
            if (this.barColor != 0) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(this.barColor);
                drawable.setCornerRadius(dpToPx(8.0f));
                // The clip drawable shows the colored shape from the left in proportion to the
                // bar's progress.
                this.progressBar.setProgressDrawable(new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL));
                this.barColor = 0;
            }
        }
        // Custom text takes priority over the count. With style 1, not indeterminate, progress 30,
        // max 100 and the default format, the line reads "30 / 100"; a spinner or an indeterminate
        // bar gets an empty line.
        if (this.progressText != null) {
            this.numberView.setText(this.progressText);
        } else if (this.progressStyle == 1 && !this.indeterminate) {
            // The format must take two integers in the order progress, max; String.format throws
            // if it asks for other types.
            this.numberView.setText(String.format(this.numberFormat, this.progress, this.max));
        } else {
            this.numberView.setText("");
        }
    }

    /** Updates the views on the UI thread. */
    static final class Refresher implements Runnable {
        final ProgressDialog owner;

        Refresher(ProgressDialog owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            this.owner.refreshViews();
        }
    }

    /** Opens on the UI thread. */
    static final class Opener implements Runnable {
        final ProgressDialog owner;

        Opener(ProgressDialog owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            this.owner.showNow();
        }
    }

    /** Dismisses on the UI thread. */
    static final class Closer implements Runnable {
        final ProgressDialog owner;

        Closer(ProgressDialog owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            this.owner.dismissNow();
        }
    }

    /** The Cancel button of an interruptible dialog cancels it. */
    static final class CancelButtonListener implements DialogInterface.OnClickListener {
        final ProgressDialog owner;

        CancelButtonListener(ProgressDialog owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Only notifies the base class's cancelListener, and only if one is set.
            if (this.owner.cancelListener != null) this.owner.cancelListener.onCancel(dialog);
        }
    }
}
