package com.eldetix.auto.advancedtaskkillerfree.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessorManager {
    private long lastBusy;
    private long lastTotal;

    /**
     * The CPU's busy share in percent since the previous reading (the first one since boot), from
     * the "cpu" line of /proc/stat. Returns 0 when the file can't be read.
     */
    public double getUsage() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String[] fields = reader.readLine().trim().split("\\s+");
            // user nice system idle iowait irq softirq steal; guest time is already in user.
            long total = 0;
            for (int i = 1; i < fields.length && i <= 8; i++) {
                total += Long.parseLong(fields[i]);
            }
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            long busy = total - idle;
            long busyDiff = busy - lastBusy;
            long totalDiff = total - lastTotal;
            lastBusy = busy;
            lastTotal = total;
            return totalDiff > 0 ? busyDiff * 100.0 / totalDiff : 0;
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
    }
}
