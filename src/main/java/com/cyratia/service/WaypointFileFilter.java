/*
 * Accepts files whose name ends in .wpt, as ServiceTask uses when loading waypoints.
 */
package com.cyratia.service;

import java.io.File;
import java.io.FileFilter;

final class WaypointFileFilter implements FileFilter
	{
	@Override public boolean accept (File pathname)
		{
		return pathname.getName().endsWith (".wpt");
		}
	}
