package com.eldetix.auto.advancedtaskkillerfree.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FrequencyManager {

    /**
     * cpu0's current clock, such as "1800 MHz": from cpufreq's scaling_cur_freq (in kHz), else
     * from the first "cpu MHz" line of /proc/cpuinfo, else "".
     */
    public String getFrequency() {
        String kHz = readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", null);
        if (kHz != null) {
            try {
                return Long.parseLong(kHz.trim()) / 1000 + " MHz";
            } catch (NumberFormatException e) {
            }
        }
        String mhz = readLine("/proc/cpuinfo", "cpu MHz");
        if (mhz != null) {
            try {
                return Math.round(Double.parseDouble(mhz.substring(mhz.indexOf(':') + 1).trim())) + " MHz";
            } catch (NumberFormatException e) {
            }
        }
        return "";
    }

    /** The first line of the file that starts with prefix (any line when null), or null. */
    private static String readLine(String path, String prefix) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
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
        return null;
    }
}
