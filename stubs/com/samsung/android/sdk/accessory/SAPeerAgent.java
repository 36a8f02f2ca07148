// Stand-in for the watch accessory SDK's peer agent (the SDK and a paired watch can't be had
// here): the watch side of a link. A run makes one, asks an agent for a connection, sends it
// text commands and reads what the agent sent back.
package com.samsung.android.sdk.accessory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SAPeerAgent {
	final SAPeerAccessory accessory;
	final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	d0_2 socket;

	public SAPeerAgent(String manufacturer, String model) {
		accessory = new SAPeerAccessory(manufacturer, model);
	}

	public SAPeerAccessory d() {
		return accessory;
	}

	public void requestConnection(SAAgent agent) {
		agent.F(this);
	}

	public void send(String command) {
		socket.n(command.getBytes());
	}

	/** The next message the agent sent, or null after the timeout. */
	public String receive(long millis) throws InterruptedException {
		return received.poll(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public void disconnect() {
		d0_2 s = socket;
		socket = null;
		s.peer = null;
		s.o();
	}
}
