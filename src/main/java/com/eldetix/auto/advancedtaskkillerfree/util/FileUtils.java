/*
 * Helpers for reading and writing small text files that never throw IOException: errors are
 * printed or ignored and a fallback value is returned. readFromFile joins every line of a file,
 * writeToFile replaces a file's contents, and readLine returns the first line with a given prefix.
 * FrequencyManager and ProcessorManager use readLine to read the /sys and /proc files.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Returns the file's text, or "" when the file does not exist yet or cannot be read.
     */
    public static String readFromFile(Context context, File file) {
        StringBuilder text = new StringBuilder();
        if (!file.exists()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings and nothing is appended between lines, so a file
                // containing "a\nb" is returned as "ab".
                text.append(line);
            }
        } catch (IOException e) {
            // If an error occurs partway through, the text read before the error is returned, not
            // "".
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
        return text.toString();
    }

    public static void writeToFile(String data, Context context, File file) {
        FileWriter writer = null;
        try {
            // FileWriter creates the file or truncates it. If opening fails, writer stays null and
            // the finally block skips close.
            writer = new FileWriter(file);
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
    }

    /** The first line of the file that starts with prefix (any line when null), or null. */
    static String readLine(String path, String prefix) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                // With prefix "cpu " on /proc/stat, the trailing space matches the aggregate "cpu"
                // line but not "cpu0", "cpu1" and so on.
                if (prefix == null || line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException io) {
                }
            }
        }
        // Also reached when the file cannot be opened, so callers cannot tell a missing file from
        // a missing line.
        return null;
    }
}
