/*
 * Cancel listener whose target depends on mode: mode 0 expects a BluetoothEventReceiver and
 * finishes its activity, and every other mode expects a WebViewActivity and runs SwitchRunnable 9
 * on its UI thread.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener
{
    final Object target;
    final public int mode;

    @Override public final void onCancel(DialogInterface dialogInterface)
    {
        switch (mode)
        {
            case 0:
                BluetoothControlActivity activity =
                        ((BluetoothEventReceiver) target).activity;
                activity.finish();
                return;

            default:
                WebViewActivity wvActivity = ((WebViewActivity) target);
                wvActivity.runOnUiThread
                        (new SwitchRunnable(9, this));
        }
    }

    public CancelListener(int _mode, Object _target)
    {
        mode = _mode;
        target = _target;
    }
}
