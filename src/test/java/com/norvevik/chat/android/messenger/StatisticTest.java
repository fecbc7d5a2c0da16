/*
 * Robolectric tests for launch statistics. They seed installed packages and foreground events
 * through shadows, then check the tallies through StatisticProvider directly and as rows of the
 * statistics page. Counts stay stored within a test, so later checks add to earlier ones.
 */
package com.norvevik.chat.android.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevik.chat.android.messenger.fragments.StatisticFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {

    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    /** 2026-01-02 15:05 UTC. */
    private static final long T = 1767366300000L;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a labelled package, so the statistics rows can resolve its name and icon.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void launch(String pkg, long time) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, time, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Idling the main looper lets the RecyclerView lay out its rows before the view holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Map<String, Integer> counts(Iterable<AppStatistic> statistics) {
        Map<String, Integer> counts = new HashMap<>();
        for (AppStatistic statistic : statistics) {
            counts.put(statistic.getPackageName(), statistic.getLaunchCount());
        }
        return counts;
    }

    @Test
    public void rowsShowLaunchesMostFirstAndReloadOnResume() throws InterruptedException {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        install(ALPHA, "Alpha");
        install(BETA, "Beta");
        // The sequence ALPHA, BETA, ALPHA gives ALPHA a count of 2 and BETA 1. Two of three is
        // 66.7%, and the expected 66% shows the share is cut, not rounded.
        launch(ALPHA, T);
        launch(BETA, T + 60000);
        launch(ALPHA, T + 120000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = (RecyclerView) MainActivityTest.page(controller.get(), StatisticFragment.class);

        View first = row(list, 0);
        assertEquals("Alpha", text(first, R.id.app_name));
        assertNotNull(((ImageView) first.findViewById(R.id.logo)).getDrawable());
        assertEquals("66%", text(first, R.id.launch_percent));
        // The time of ALPHA's second launch, T plus two minutes, formatted in the UTC zone set at
        // the start.
        assertEquals("2026-01-02 15:07", text(first, R.id.launch_time));
        assertEquals("2", text(first, R.id.launch_count));
        assertEquals("Beta", text(row(list, 1), R.id.app_name));

        long now = System.currentTimeMillis();
        // The own-app event between the two BETA events is not counted, so BETA is counted twice.
        // BETA rises to 3 and ALPHA stays at 2, and 3 of 5 is the 60% checked below.
        launch(BETA, now + 1);
        launch(app.getPackageName(), now + 2);
        launch(BETA, now + 3);
        // Makes the next track's now later than the events just added, so they fall inside its
        // window.
        Thread.sleep(10);
        // With BETA uninstalled, its row, still on top, shows an empty name and no logo.
        shadowOf(app.getPackageManager()).removePackage(BETA);
        // Pausing and resuming triggers the reload, which runs track again.
        controller.pause().resume();
        View top = row(list, 0);
        assertEquals("", text(top, R.id.app_name));
        assertNull(((ImageView) top.findViewById(R.id.logo)).getDrawable());
        assertEquals("60%", text(top, R.id.launch_percent));
    }

    @Test
    public void tappingRowStartsItsLauncherUnlessUninstalled() {
        install(ALPHA, "Alpha");
        install(BETA, "Beta");
        ComponentName main = new ComponentName(ALPHA, ALPHA + ".Main");
        // Gives ALPHA a launcher activity, so a tap on its row has a component to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        launch(ALPHA, T);
        launch(BETA, T + 1);
        launch(ALPHA, T + 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) MainActivityTest.page(activity, StatisticFragment.class);

        // ALPHA, BETA, ALPHA puts ALPHA in row 0 with 2 launches and BETA in row 1.
        row(list, 0).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        shadowOf(app.getPackageManager()).removePackage(BETA);
        row(list, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void trackingCountsEachSwitchOnceLeavesOwnAppOutAndReadsOnlyNewEvents() throws InterruptedException {
        // Tracking needs no installed packages. The repeated ALPHA counts once and the own-app
        // event is skipped, so both packages end at 1.
        launch(ALPHA, T);
        launch(ALPHA, T + 1);
        launch(app.getPackageName(), T + 2);
        launch(BETA, T + 3);
        Map<String, Integer> first = counts(new StatisticProvider(app).load());
        assertEquals(2, first.size());
        assertEquals(1, (int) first.get(ALPHA));
        assertEquals(1, (int) first.get(BETA));

        // Only the event after the stored last-run time is read. ALPHA goes to 2, while BETA, with
        // no new event, stays at 1, so the first window is not counted again.
        long now = System.currentTimeMillis();
        launch(ALPHA, now + 1);
        Thread.sleep(10);
        Map<String, Integer> second = counts(new StatisticProvider(app).load());
        assertEquals(2, (int) second.get(ALPHA));
        assertEquals(1, (int) second.get(BETA));
    }
}
