package com.renvavan.mediaplayer.sdk.lib.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers of the local cache. A cached video is a pair: {@code <key>.dat} holds the data and
 * {@code <key>.map} the map of what is cached; a file's last-modified time marks its last use.
 */
public class CacheFileUtils {

    private static final String DATA_SUFFIX = ".dat";
    private static final String MAP_SUFFIX = ".map";

    /**
     * Returns the file of that name in the directory, or null when it does not exist.
     */
    public static File getFile(File directory, String name) {
        File file = new File(directory, name);
        return file.exists() ? file : null;
    }

    public static File getCacheDirectory(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }

    public static void makeDirectory(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create directory " + directory);
        }
    }

    /**
     * Deletes everything inside the directory; the directory itself stays.
     */
    public static void cleanDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Cannot list directory " + directory);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
            if (!file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
        }
    }

    /**
     * Marks the file as used now.
     */
    public static void touch(File file) throws IOException {
        long now = System.currentTimeMillis();
        if (!file.setLastModified(now)) {
            throw new IOException("Cannot touch " + file);
        }
    }

    /**
     * The data files of the directory, least recently used first.
     */
    public static List<File> getFileList(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> dataFiles = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(DATA_SUFFIX)) {
                dataFiles.add(file);
            }
        }
        Collections.sort(dataFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return dataFiles;
    }

    /**
     * Returns the map file that belongs to a data file, or null when it does not exist.
     */
    public static File getMapFile(File dataFile) {
        String name = dataFile.getName();
        if (!name.endsWith(DATA_SUFFIX)) {
            return null;
        }
        return getFile(dataFile.getParentFile(),
                name.substring(0, name.length() - DATA_SUFFIX.length()) + MAP_SUFFIX);
    }
}
