/*
 * Immutable launch count and latest counted launch time of one package, as StatisticProvider
 * builds them from the stored counts and times.
 */
package com.norvevik.chat.android.messenger;

/**
 * Launch count and last launch time (ms) of one package.
 */
public class AppStatistic {

    private final String packageName;
    private final int launchCount;
    /**
     * Epoch milliseconds taken from the usage event; 0 when no time is stored for the package.
     */
    private final long lastLaunchTime;

    public AppStatistic(String packageName, int launchCount, long lastLaunchTime) {
        this.packageName = packageName;
        this.launchCount = launchCount;
        this.lastLaunchTime = lastLaunchTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }
}
