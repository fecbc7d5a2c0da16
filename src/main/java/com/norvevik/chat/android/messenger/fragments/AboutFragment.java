/*
 * Builds an about screen with the app's version name, a feedback row that opens an email chooser,
 * a privacy row that opens a web page, and a notification switch. The switch state lives in
 * default SharedPreferences under "key_notification_state". Each tap on the switch calls
 * MainActivity to enable or disable notifications, flips the image and stores the negated value,
 * so the picture and the stored flag stay in step.
 */
package com.norvevik.chat.android.messenger.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevik.chat.android.messenger.MainActivity;
import com.norvevik.chat.android.messenger.R;

public class AboutFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root gets no layout params from the
        // container; the rows and switch are wired up before the view is returned.
        View rootView = inflater.inflate(R.layout.activity_about, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        RelativeLayout feedback = rootView.findViewById(R.id.rl_feedback);
        RelativeLayout privacy = rootView.findViewById(R.id.rl_privacy);
        feedback.setOnClickListener(this);
        privacy.setOnClickListener(this);
        TextView versionName = rootView.findViewById(R.id.tv_verson_number);
        versionName.setText(getVersionName());

        final ImageView notificationSwitch = rootView.findViewById(R.id.notification_switch);
        // The state defaults to true when the key has never been written, so a fresh install shows
        // the switch on.
        boolean isNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(rootView.getContext()).getBoolean("key_notification_state", true);
        notificationSwitch.setImageResource(isNotificationEnabled ? R.mipmap.switch_on : R.mipmap.switch_off);

        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read again on each click rather than taken from setup, so every tap
                // flips whatever is currently stored.
                boolean isNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("key_notification_state", true);

                // False leads to enabling and true to disabling; the image and the stored value
                // below are both set to the negation of the value just read.
                if (!isNotificationEnabled) {
                    MainActivity.enableNotification(v.getContext());
                } else {
                    MainActivity.disableNotification(v.getContext());
                }
                notificationSwitch.setImageResource(!isNotificationEnabled ? R.mipmap.switch_on : R.mipmap.switch_off);
                // apply writes to disk in the background, but SharedPreferences updates its
                // in-memory copy at once, so the next click reads the new value.
                PreferenceManager.getDefaultSharedPreferences(v.getContext())
                        .edit().putBoolean("key_notification_state", !isNotificationEnabled).apply();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both rows share this fragment as listener, so the clicked view's id picks the action;
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.rl_feedback: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, "support@messenger.example");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_CC, "support@messenger.example");
                // Extras with the same key keep the last value put, so the recipient list is this
                // one-element array.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@messenger.example"});
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // The message/rfc822 type narrows the chooser to apps that handle email.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getString(R.string.chose_the_software_to_send_email)));
                break;
            }
            case R.id.rl_privacy: {
                // A failure to start the viewer, such as no app handling the URI, is caught and
                // printed, and the screen stays as it is.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.messenger.example/policy.html")));
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Looks up this app's own package and returns its version name, or an empty string if the
     * lookup fails. Needs the fragment attached, since getActivity() supplies the package manager.
     */
    public String getVersionName() {
        String versionName = "";
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static Fragment newInstance() {
        return new AboutFragment();
    }
}
