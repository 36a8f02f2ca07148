package com.cyratia.stracks;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the waypoint files (WayPoints/<name>.wpt) of a folder.
 */
final class ScanContext implements FileFilter {

    @Override
    public boolean accept(File file) {
        // The suffix test is case-sensitive, so ".WPT" files are skipped; folders never pass.
        return file.isFile() && file.getName().endsWith(".wpt");
    }
}
