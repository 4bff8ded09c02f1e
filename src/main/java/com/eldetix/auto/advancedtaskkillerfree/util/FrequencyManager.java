package com.eldetix.auto.advancedtaskkillerfree.util;

public class FrequencyManager {

    /**
     * cpu0's current clock, such as "1800 MHz": from cpufreq's scaling_cur_freq (in kHz), else
     * from the first "cpu MHz" line of /proc/cpuinfo, else "".
     */
    public String getFrequency() {
        String kHz = FileUtils.readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", null);
        if (kHz != null) {
            try {
                return Long.parseLong(kHz.trim()) / 1000 + " MHz";
            } catch (NumberFormatException e) {
            }
        }
        String mhz = FileUtils.readLine("/proc/cpuinfo", "cpu MHz");
        if (mhz != null) {
            try {
                return Math.round(Double.parseDouble(mhz.substring(mhz.indexOf(':') + 1).trim())) + " MHz";
            } catch (NumberFormatException e) {
            }
        }
        return "";
    }
}
