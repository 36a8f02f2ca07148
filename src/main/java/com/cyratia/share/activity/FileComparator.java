/*
 * Orders File objects so that directories come before files and entries of the same kind sort by
 * name, ignoring case.
 */
package com.cyratia.share.activity;

import java.io.File;
import java.util.Comparator;

final class FileComparator implements Comparator {


	@Override
	public final int compare(Object object1, Object object2) {
		File file1 = (File) object1;
		File file2 = (File) object2;
		// Reference equality is a shortcut; equal paths in distinct objects fall through to the
		// name comparison.
		if (file1 == file2) {
			return 0;
		} else if (file1.isDirectory() && file2.isFile()){ 
			return -1;
		} else if (file1.isFile() && file2.isDirectory()) { 
			return 1;
		} else {
			// Two directories, two files, or entries that are neither both end up here.
			return file1.getName().compareToIgnoreCase(file2.getName());
		}
	}

}
