/*
 * Refreshes the tallies through AppUsageTracker.track, then turns each counted package into an
 * AppStatistic with its stored time.
 */
package com.norvevik.chat.android.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Launch statistics of every tracked package, most launches first.
 */
public class StatisticProvider {

    private final Context context;

    public StatisticProvider(Context context) {
        this.context = context;
    }

    public List<AppStatistic> load() {
        AppUsageTracker.track(context);
        SharedPreferences times = context.getSharedPreferences(AppUsageTracker.TIMES, Context.MODE_PRIVATE);
        List<AppStatistic> statistics = new ArrayList<>();
        // Iterates the counts file, which never holds the last-run key because that key lives in
        // the times file. The cast relies on track writing ints here.
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(AppUsageTracker.COUNTS, Context.MODE_PRIVATE).getAll().entrySet()) {
            statistics.add(new AppStatistic(entry.getKey(), (Integer) entry.getValue(), times.getLong(entry.getKey(), 0)));
        }
        Collections.sort(statistics, new Comparator<AppStatistic>() {
            @Override
            public int compare(AppStatistic a, AppStatistic b) {
                // The arguments are reversed for descending order: with a=2 and b=1, compare(1, 2)
                // is -1, so a comes first. Because Collections.sort is stable, equal counts keep
                // the map's iteration order.
                return Integer.compare(b.getLaunchCount(), a.getLaunchCount());
            }
        });
        return statistics;
    }
}
