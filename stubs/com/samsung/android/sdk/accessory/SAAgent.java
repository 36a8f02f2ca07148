// Stand-in for the watch accessory SDK's agent service (the SDK and a paired watch can't be had
// here). A peer asks for a connection through SAPeerAgent.requestConnection; accepting it (k)
// creates the agent's own socket class, its nested subclass of d0_2, and reports it through G.
package com.samsung.android.sdk.accessory;

import android.app.Service;

public abstract class SAAgent extends Service {

	/** Authentication response. */
	protected void C(int reason) {
	}

	/** Error report. */
	protected void D(String message, int code) {
	}

	/** Find-peer response. */
	protected void E(int result) {
	}

	/** A peer asks for a connection. */
	protected void F(SAPeerAgent peer) {
	}

	/** The outcome of a connection: result 0 is success. */
	protected void G(SAPeerAgent peer, d0_2 socket, int result) {
	}

	/** The channel the agent's messages go on. */
	public int B() {
		return 104;
	}

	/** Accepts the peer's connection. */
	protected void k(SAPeerAgent peer) {
		for (Class<?> c : getClass().getDeclaredClasses()) {
			if (d0_2.class.isAssignableFrom(c)) {
				try {
					d0_2 socket = (d0_2) c.getDeclaredConstructor(getClass()).newInstance(this);
					peer.socket = socket;
					socket.peer = peer;
					G(peer, socket, 0);
				} catch (ReflectiveOperationException e) {
					D(e.toString(), 1033);
				}
				return;
			}
		}
		G(peer, null, 1033);
	}
}
