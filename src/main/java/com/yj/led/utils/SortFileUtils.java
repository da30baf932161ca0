/*
 * Filters a file list by a name substring and orders the matches by modification time, newest
 * first.
 */
package com.yj.led.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SortFileUtils {
    private static final SortFileUtils instance = new SortFileUtils();

    public static SortFileUtils getInstance() {
        return instance;
    }

    /** The files whose names contain key ("" keeps all), newest first. */
    public List<File> sortFile(Context context, ArrayList<File> files, String key) {
        List<File> result = new ArrayList<>();
        for (File file : files) {
            if (file.getName().contains(key)) result.add(file);
        }
        // List.sort is stable, so files with equal times keep their input order. A missing file
        // reads as time 0 and sorts last.
        result.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return result;
    }
}
