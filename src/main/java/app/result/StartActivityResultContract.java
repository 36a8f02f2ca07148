/*
 * Wraps the result code and returned intent unchanged in an androidx ActivityResult.
 */
package app.result;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.util.BitmapTinter;

public final class StartActivityResultContract extends BitmapTinter {

    @Override
    public final Object handleResult(Intent intent, int resultCode) {
        return new ActivityResult(resultCode, intent);
    }

}
