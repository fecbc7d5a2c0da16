/*
 * Robolectric tests that drive MainActivity and MmAppActivity through their real layouts. They
 * find pages through the fragment manager and check started intents, notifications and drawables
 * through shadows. After a tap, a test builds MmAppActivity from the started intent, so its
 * onCreate runs with the extras the tap sent.
 */
package com.norvevik.chat.android.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevik.chat.android.messenger.fragments.AboutFragment;
import com.norvevik.chat.android.messenger.fragments.AppListFragment;
import com.zastra.dc.internal.service.AdCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        // setup runs create, start and resume. So onCreate has already built the pager and posted
        // or skipped the notification before the test reads them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the root view of the first added fragment of the given type, or null if the pager
     * has not created that page yet. StatisticTest uses it too.
     */
    static View page(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static int notificationCount(MainActivity activity) {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    private static int drawableRes(ImageView view) {
        // Gives the resource id the drawable was inflated from, so a test can tell which image a
        // view shows.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static MmAppActivity open(Intent intent) {
        // Building from the captured intent gives the new activity its extras, so its title and
        // WebView reflect what the tap sent.
        return Robolectric.buildActivity(MmAppActivity.class, intent).setup().get();
    }

    @Test
    public void startShowsThreePagesAndNotificationUnlessSwitchedOff() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Statistics", pager.getAdapter().getPageTitle(1));
        assertEquals(1, notificationCount(activity));

        // The second start reads this false value and posts nothing. Cancelling first means a zero
        // count can only come from that start.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("key_notification_state", false).commit();
        MainActivity.disableNotification(activity);
        assertEquals(0, notificationCount(start()));
    }

    @Test
    public void gridShowsAppsAndOpensTheTappedOneWithOrWithoutAd() {
        MainActivity activity = start();
        GridView grid = (GridView) page(activity, AppListFragment.class);
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Facebook", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
        assertEquals(R.mipmap.fp_facebook, drawableRes(first.findViewById(R.id.logo)));

        // The tap must start exactly one activity; the null check after it shows no second start
        // followed.
        first.performClick();
        MmAppActivity app = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("Facebook", app.getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Releasing the ad id takes it out of the loaded set, and the test expects the next tap to
        // start the web app straight away.
        AdCacheService.releaseAd(8);
        grid.getAdapter().getView(2, null, grid).performClick();
        app = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("Instagram", app.getTitle().toString());
    }

    @Test
    public void webAppScreenShowsLabelAndLoadsUrl() {
        MainActivity activity = start();
        MmAppActivity.start(activity, "https://example.org/app", "Example", R.mipmap.fp_messenger);
        MmAppActivity app = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("Example", app.getTitle().toString());
        // setContentView put the WebView directly under the content frame, so it is child 0.
        WebView webView = (WebView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/app", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aboutShowsVersionSwitchesNotificationAndOpensMailAndPolicy() {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View about = page(activity, AboutFragment.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_verson_number)).getText().toString());

        ImageView notificationSwitch = about.findViewById(R.id.notification_switch);
        assertEquals(R.mipmap.switch_on, drawableRes(notificationSwitch));
        // Each tap flips the image, the stored switch and the notification together; the second
        // tap restores all three.
        notificationSwitch.performClick();
        assertEquals(R.mipmap.switch_off, drawableRes(notificationSwitch));
        assertEquals(0, notificationCount(activity));
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_notification_state", true));
        notificationSwitch.performClick();
        assertEquals(R.mipmap.switch_on, drawableRes(notificationSwitch));
        assertEquals(1, notificationCount(activity));

        about.findViewById(R.id.rl_feedback).performClick();
        // The feedback row starts an intent that wraps the mail intent in EXTRA_INTENT, so the
        // mail intent is read from there.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@messenger.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        about.findViewById(R.id.rl_privacy).performClick();
        assertEquals("https://privacy.messenger.example/policy.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
