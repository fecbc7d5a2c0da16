/*
 * Lists per-app launch statistics from StatisticProvider in a RecyclerView, each row with the
 * app's name, icon, last launch time, launch count and share of all launches. On each resume the
 * adapter is cleared, refilled and its launch total recomputed before redrawing. Tapping a row
 * calls AppUsageTracker.track, then tries ad slot 8 and starts the app's launcher activity either
 * after the ad closes or at once. The ad slot is loaded when the view is made and released in
 * onDestroy.
 */
package com.norvevik.chat.android.messenger.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevik.chat.android.messenger.AppStatistic;
import com.norvevik.chat.android.messenger.AppUsageTracker;
import com.norvevik.chat.android.messenger.R;
import com.norvevik.chat.android.messenger.StatisticProvider;
import com.zastra.dc.internal.ads.display.callback.AdDisplayCallback;
import com.zastra.dc.internal.service.AdCacheService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private StatisticAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_statistic, null);
        // Loaded here and released in onDestroy, so the slot's lifetime follows the fragment.
        AdCacheService.loadAd(8);
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StatisticAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void refreshData() {
        // The adapter is null until onCreateView has run. Clearing first keeps repeated resumes
        // from duplicating rows, and addItems then recomputes the total.
        if (adapter != null) {
            adapter.clear();
            adapter.addItems(loadStatistics());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onDestroy() {
        AdCacheService.releaseAd(8);
        super.onDestroy();
    }

    private List<AppStatistic> loadStatistics() {
        return new StatisticProvider(getContext()).load();
    }

    /**
     * Holds the rows and the sum of their launch counts, which each row divides by to get its
     * share.
     */
    private static class StatisticAdapter extends RecyclerView.Adapter {

        List<AppStatistic> items = new ArrayList<>();
        int totalCount;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StatisticViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public StatisticViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic, null);
            return new StatisticViewHolder(view);
        }

        public void bindHolder(final StatisticViewHolder holder, final int position) {
            holder.bindData(items.get(position), totalCount);
            // The listener is set on every bind so a recycled row acts for its current position;
            // the item is looked up again when clicked.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    final String pkg = items.get(position).getPackageName();
                    // Usage is tracked before the ad is tried, so it is recorded whether or not an
                    // ad shows.
                    AppUsageTracker.track(view.getContext());

                    // If an ad is shown, the app is launched once it closes; otherwise it launches right away.
                    boolean hasAd = AdCacheService.showAd(8, view.getContext(), new AdDisplayCallback() {
                        @Override
                        public void onAdClosed() {
                            launchApp(view.getContext(), pkg);
                            AdCacheService.releaseAd(8);
                            AdCacheService.loadAd(8);
                        }
                    });
                    if (!hasAd) {
                        launchApp(view.getContext(), pkg);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addItems(List<AppStatistic> list) {
            items.addAll(list);
            totalCount = 0;
            // Sums over all held items, not only the new list, so the total matches every row
            // shown. Counts 3 and 1 give a total of 4, so the rows show 75% and 25%.
            for (AppStatistic statistic : items) {
                totalCount += statistic.getLaunchCount();
            }
        }

        public void clear() {
            items.clear();
        }
    }

    /**
     * Starts the first launcher activity of the given package; if the package is not installed, pi
     * stays null and nothing happens.
     */
    public static void launchApp(Context context, String pkg) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            try {
                // An empty result makes next() throw NoSuchElementException, which the catch below
                // absorbs, so a package with no launcher activity is not started.
                ResolveInfo ri = apps.iterator().next();
                if (ri != null) {
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(packageName, className));
                    // NEW_TASK lets the start work from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class StatisticViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView logoView;
        TextView nameView;
        TextView percentView;
        TextView timeView;
        TextView countView;

        /**
         * Fetched once per holder and reused on every bind.
         */
        private final PackageManager packageManager;
        private final SimpleDateFormat dateFormat;

        public StatisticViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            packageManager = itemView.getContext().getPackageManager();

            logoView = itemView.findViewById(R.id.logo);
            nameView = itemView.findViewById(R.id.app_name);
            percentView = itemView.findViewById(R.id.launch_percent);
            timeView = itemView.findViewById(R.id.launch_time);
            countView = itemView.findViewById(R.id.launch_count);
            // HH is the 0–23 hour field.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        void bindData(AppStatistic data, int totalCount) {
            try {
                // On NameNotFoundException, the name and icon are cleared, as a recycled row may
                // hold another app's. Time, percent and count are still filled below.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(data.getPackageName(), PackageManager.GET_META_DATA);
                nameView.setText(packageManager.getApplicationLabel(applicationInfo));
                logoView.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                nameView.setText("");
                logoView.setImageDrawable(null);
            }

            // Zero is shown as blank rather than formatted as the epoch.
            if (data.getLastLaunchTime() == 0L) {
                timeView.setText("");
            } else {
                timeView.setText(dateFormat.format(new Date(data.getLastLaunchTime())));
            }

            if (totalCount != 0) {
                // Integer division truncates: counts 1, 1 and 1 give a total of 3 and 33% each, so
                // shown shares can add up to less than 100. The check avoids division by zero when
                // the list is empty or every count is zero.
                percentView.setText(data.getLaunchCount() * 100 / totalCount + "%");
            } else {
                percentView.setText("0%");
            }

            // Joining with an empty string makes text; passing the int itself would pick
            // setText(int), which treats it as a string resource id.
            countView.setText("" + data.getLaunchCount());
        }
    }

    public static Fragment newInstance() {
        return new StatisticFragment();
    }
}
