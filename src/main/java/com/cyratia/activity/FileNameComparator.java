package com.cyratia.activity;

import java.io.File;
import java.util.Comparator;

/*******************************************************
 * 
 * [Comparator]: Compares 2 file names case-insensitively
 * (ascending, descending, or directories before files)
 *
 *******************************************************/
final class FileNameComparator implements Comparator {

	public int mode;
	
	public final static int ASCENDING=0;
	public final static int DESCENDING=1;
	public final static int LIST=2;		// DIR - File
	
	// Constructors
	public FileNameComparator() {
		this(LIST);
	}

	public FileNameComparator(int mode_) {
		mode=mode_;
	}

	// Compare names ignoring case; in list mode directories come first
	public final int compareFiles(File left,File right) {
		
		switch(mode) {
		
		case DESCENDING:
			return (right.getName().compareToIgnoreCase(left.getName()));

		case ASCENDING:		
			return (left.getName().compareToIgnoreCase(right.getName()));

		default:
			// In list mode directories sort before files and names compare ignoring case; the
			// identity check returns 0 without touching the file system.
			if(left==right) return 0;						// Same file
			if(left.isDirectory() && right.isFile()) return -1;
			if(left.isFile() && right.isDirectory()) return 1;
			return (left.getName().compareToIgnoreCase(right.getName()));
		}
		
	}
	
	@Override 
	public final int compare(Object left,Object right) { 
		// Non-File arguments throw ClassCastException.
		return (compareFiles(((File) left),((File) right))); 
	}
	
}
