/*
 * Runs as a background task that waits half a second, or less if interrupted, and then stops the
 * provider service held by the connection.
 */
package com.cyratia.service;

import app.stats.BackgroundTask;

final class DelayedStop extends BackgroundTask
	{
	final ProviderService.ServiceConnection connection;

	@Override public void doWork ()
		{
		try { Thread.sleep (500); } catch (InterruptedException e) {}
		connection.provider.stopSelf();
		}

	DelayedStop (ProviderService.ServiceConnection connection)
		{
		this.connection = connection;
		}
	}
