/*
 * Turns the system's usage event stream into stored per-package launch tallies. Each call reads
 * only the window since the previous call, so repeated calls add to the totals instead of
 * recounting them.
 */
package com.norvevik.chat.android.messenger;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts app launches from the system's usage events into SharedPreferences: launch counts by
 * package in one file, last launch times by package in another, beside the time of the last run.
 */
public class AppUsageTracker {

    static final String COUNTS = "launch_counts";
    static final String TIMES = "launch_times";
    private static final String LAST_RUN = "last_run";

    /**
     * Reads the events since the last run. A launch is a move to the foreground of a package other
     * than the one of the event before it; this app's own launches are not counted.
     */
    public static void track(Context context) {
        SharedPreferences counts = context.getSharedPreferences(COUNTS, Context.MODE_PRIVATE);
        SharedPreferences times = context.getSharedPreferences(TIMES, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The window starts at the stored last-run time, which is 0 on the first call. Storing now
        // at the end makes the next call begin where this one ended.
        UsageEvents events = manager.queryEvents(times.getLong(LAST_RUN, 0), now);

        UsageEvents.Event event = new UsageEvents.Event();
        String previous = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String pkg = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                    && !pkg.equals(previous) && !pkg.equals(context.getPackageName())) {
                // apply updates the in-memory map at once, so the next getInt in this loop already
                // sees this increment.
                counts.edit().putInt(pkg, counts.getInt(pkg, 0) + 1).apply();
                times.edit().putLong(pkg, event.getTimeStamp()).apply();
            }
            // Set on every event, including the own app and other event types. So ALPHA, own app,
            // ALPHA counts ALPHA twice, while ALPHA, ALPHA counts it once.
            previous = pkg;
        }
        times.edit().putLong(LAST_RUN, now).apply();
    }
}
