/*
 * Subclasses SrtmTileReader to route its log output into the service log, one message at a time
 * under this object's lock.
 */
package com.cyratia.service;

import java.io.File;

import app.elevation.SrtmTileReader;

final class ServiceFileWriter extends SrtmTileReader
	{		
	final DataService service;

	@Override public void log (String s)
		{
		synchronized (this) { service.logLine (s); }
		}

	ServiceFileWriter (DataService service, File base, String endian)
		{
		super (base, null, endian);
		this.service = service;
		}
	}
