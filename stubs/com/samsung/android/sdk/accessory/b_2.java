// Stand-in for the watch accessory SDK's entry point (the SDK can't be had here): b(Context)
// initialises it; this stand-in always supports the device.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import sdk.UnsupportedSdkException;

public class b_2 {
	public void b(Context context) throws UnsupportedSdkException {
	}
}
