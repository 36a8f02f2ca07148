// Stand-in for the watch accessory SDK's socket (the SDK and a paired watch can't be had here):
// p sends to the peer, n receives from it, o tells that the link is lost.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class d0_2 {
	SAPeerAgent peer;

	protected abstract void n(byte[] data);

	protected abstract void o();

	public void p(int channel, byte[] data) throws IOException {
		SAPeerAgent p = peer;
		if (p == null) {
			throw new IOException("not connected");
		}
		p.received.add(new String(data));
	}
}
