package ui;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;

import java.util.ArrayList;

/**
 * Runtime permissions of an activity: collects the permissions it needs, requests the missing
 * ones, and when the answer denies any of them shows the caller's message in a dialog.
 */
public class FragmentDialogBase {

    /**
     * Request code passed to requestPermissions; the activity's result callback gets it back, so
     * it can tell this request from others.
     */
    public static final int REQUEST_CODE = 1;

    final FragmentActivity activity;

    final String title;

    String language = "English";

    final ArrayList<String> permissions = new ArrayList<String>();

    public FragmentDialogBase(FragmentActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void addPermission(String permission) {
        // Duplicates are skipped, so each permission is checked and requested only once per call.
        if (!this.permissions.contains(permission)) this.permissions.add(permission);
    }

    public final boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this.activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * PERMISSION_GRANTED when every added permission is held; otherwise requests the missing ones
     * and returns PERMISSION_DENIED.
     */
    public final int checkPermissions() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : this.permissions) {
            if (!hasPermission(permission)) missing.add(permission);
        }
        if (missing.isEmpty()) return PackageManager.PERMISSION_GRANTED;
        // Only the missing permissions are requested. The answer arrives later in the activity's
        // callback, so DENIED here means "not held yet", not "refused".
        ActivityCompat.requestPermissions(this.activity, missing.toArray(new String[missing.size()]), FragmentDialogBase.REQUEST_CODE);
        return PackageManager.PERMISSION_DENIED;
    }

    /** True when every answered permission was granted; otherwise shows the message. */
    public final boolean handleResult(String message, String[] answered, int[] results) {
        // An empty results array, as the platform delivers for an interrupted request, counts as
        // not granted.
        boolean granted = results.length > 0;
        for (int i = 0; i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) return true;
        // A null title falls back to "sTracks".
        CustomDialogFragment dialog = new CustomDialogFragment(this.activity, this.title != null ? this.title : "sTracks");
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", null);
        dialog.showDialog(false);
        return false;
    }
}
