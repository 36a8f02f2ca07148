/*
 * Turns the result of a permission request into a map from each requested permission to whether it
 * was granted. It returns an empty map when the result is not OK or the data is missing.
 */
package app.result;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.util.BitmapTinter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PermissionsResultContract extends BitmapTinter {

    @Override
    public final Object handleResult(Intent intent, int resultCode) {
        Map<String, Boolean> result;
        if (resultCode != Activity.RESULT_OK) {
            result = Collections.emptyMap();
        } else if (intent == null) {
            result = Collections.emptyMap();
        } else {
            // These are the extra keys that androidx's permission request contract uses for the
            // requested names and their grant codes.
            String[] permissions = intent.getStringArrayExtra(
                    "androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra(
                    "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if (grantResults == null || permissions == null) {
                result = Collections.emptyMap();
            } else {
                result = new HashMap<>();
                // Entries are paired by index, so grantResults must be at least as long as
                // permissions.
                for (int i = 0, size = permissions.length; i < size; i++) {
                    result.put(permissions[i],
                            PackageManager.PERMISSION_GRANTED == grantResults[i]);
                }
            }
        }
        return result;
    }

}
