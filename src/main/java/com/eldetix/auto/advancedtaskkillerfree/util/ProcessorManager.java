package com.eldetix.auto.advancedtaskkillerfree.util;

public class ProcessorManager {
    private long lastBusy;
    private long lastTotal;

    /**
     * The CPU's busy share in percent since the previous reading (the first one since boot), from
     * the "cpu" line of /proc/stat. Returns 0 when the file can't be read.
     */
    public double getUsage() {
        String line = FileUtils.readLine("/proc/stat", "cpu ");
        if (line == null) {
            return 0;
        }
        try {
            String[] fields = line.trim().split("\\s+");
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
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
