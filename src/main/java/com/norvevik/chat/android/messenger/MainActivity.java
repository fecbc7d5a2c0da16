/*
 * Builds the three-page pager in onCreate and then posts the ongoing notification unless the
 * stored switch is off. The static enable and disable methods take any Context and share one
 * channel id and one notification id. So each enable replaces the notification already shown, and
 * disable removes it.
 */
package com.norvevik.chat.android.messenger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.norvevik.chat.android.messenger.fragments.AboutFragment;
import com.norvevik.chat.android.messenger.fragments.AppListFragment;
import com.norvevik.chat.android.messenger.fragments.StatisticFragment;

/**
 * Start screen: the app grid, the statistics and the About page in a pager. Also owns the ongoing
 * notification that AboutFragment switches on and off.
 */
public class MainActivity extends FragmentActivity {

    private static final String CHANNEL_ID = "messenger";
    private static final int NOTIFICATION_ID = 1;
    /**
     * getCount and getPageTitle both read this array, so its order must match the positions in
     * getItem; a title added here needs a matching case.
     */
    private static final int[] PAGE_TITLES = {R.string.title_apps, R.string.title_statistic, R.string.title_about};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return AppListFragment.newInstance();
                    case 1:
                        return StatisticFragment.newInstance();
                    // Covers position 2, the last index getCount allows.
                    default:
                        return AboutFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });

        // The switch defaults to true, so on a first start with nothing stored the notification is
        // shown.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_notification_state", true)) {
            enableNotification(this);
        }
    }

    public static void enableNotification(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists makes no second channel, so calling this on
        // every start keeps one channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE keeps the sender from
        // filling in the intent.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the user from swiping the notification away, so it stays until
        // disableNotification cancels it.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        // The fixed id means posting again replaces the shown notification instead of adding a
        // second one.
        manager.notify(NOTIFICATION_ID, notification);
    }

    public static void disableNotification(Context context) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
