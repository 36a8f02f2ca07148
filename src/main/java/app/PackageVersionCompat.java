/*
 * Reads this app's version code from the package manager, and returns 0 when the lookup throws.
 */
package app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class PackageVersionCompat {

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // getLongVersionCode exists only from API 28 (P) on, and casting to int keeps only
                // the low 32 bits of the long code.
                versionCode = (int) info.getLongVersionCode();
            } else {
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
            // no-op
        }
        return versionCode;
    }

}
