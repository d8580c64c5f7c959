/*
 * Holds the duration and result count of the most recent scan and builds a one-line status from
 * them plus figures read from the shared PistonCache.
 */
package com.dortabex.pistonscanner;

import net.minecraft.network.chat.Component;

public class PerformanceMonitor {
    private static long lastScanTime = 0;
    private static int lastScanResultCount = 0;

    public static void recordScan(long timeMs, int count) {
        lastScanTime = timeMs;
        lastScanResultCount = count;
    }

    public static long getLastScanTime() {
        return lastScanTime;
    }

    public static int getLastScanResultCount() {
        return lastScanResultCount;
    }

    /**
     * Produces "label:size | label:Nms | label:count | source" with each label translated; the
     * cache's last update source is itself used as a translation key, and cache figures are read
     * fresh on each call.
     */
    public static String getStatusText() {
        StringBuilder sb = new StringBuilder();
        sb.append(Component.translatable("gui.pistonscanner.perf_cache").getString()).append(":").append(PistonCache.getInstance().getCacheSize());
        sb.append(" | ").append(Component.translatable("gui.pistonscanner.perf_scan").getString()).append(":").append(lastScanTime).append("ms");
        sb.append(" | ").append(Component.translatable("gui.pistonscanner.perf_events").getString()).append(":").append(PistonCache.getInstance().getEventCount());
        sb.append(" | ").append(Component.translatable(PistonCache.getInstance().getLastUpdateSource()).getString());
        return sb.toString();
    }
}
