/*
 * Orders files by their bare names using case-sensitive String comparison, ignoring parent
 * directories.
 */
package com.cyratia.service;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        File file1 = (File) o1;
        File file2 = (File) o2;
        return file1.getName().compareTo(file2.getName());
    }
}
