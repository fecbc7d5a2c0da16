/*
 * Shows a three-column grid of apps read from three parallel resource arrays: labels, URLs and
 * logo ids. onCreate fills static arrays that the grid adapter reads by position. A tap on a cell
 * tries to show ad slot 8; if an ad shows, MmAppActivity opens with that cell's URL, label and
 * logo once the ad closes, otherwise it opens at once.
 */
package com.norvevik.chat.android.messenger.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevik.chat.android.messenger.MmAppActivity;
import com.norvevik.chat.android.messenger.R;
import com.zastra.dc.internal.ads.display.callback.AdDisplayCallback;
import com.zastra.dc.internal.service.AdCacheService;

public class AppListFragment extends Fragment {

    /**
     * Static, so shared by every instance and replaced each time onCreate runs. All three are read
     * by the same index, so app_urls and app_logos need at least as many entries as app_labels.
     */
    public static String[] appLabels;
    public static int[] logoIds;
    public static String[] appUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading ad slot 8 before any tap, so an ad can be ready by the first click.
        AdCacheService.loadAd(8);
        appLabels = getContext().getResources().getStringArray(R.array.app_labels);
        appUrls = getContext().getResources().getStringArray(R.array.app_urls);
        TypedArray array = getContext().getResources().obtainTypedArray(R.array.app_logos);
        logoIds = new int[array.length()];
        for (int i = 0; i < array.length(); ++i) {
            // getResourceId falls back to fp_facebook when an entry is not a resource reference.
            logoIds[i] = array.getResourceId(i, R.mipmap.fp_facebook);
        }
        // recycle hands the TypedArray back for reuse; it runs only after every id has been copied
        // out.
        array.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(container.getContext());
        gridView.setNumColumns(3);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return appLabels.length;
            }

            @Override
            public Object getItem(int i) {
                return appLabels[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                // A recycled cell is reused when given; its logo, label and click listener are all
                // reset below for position i.
                if (view == null) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_watched_app, viewGroup, false);
                }

                ImageView logo = view.findViewById(R.id.logo);
                TextView name = view.findViewById(R.id.app_name);

                logo.setImageResource(logoIds[i]);
                name.setText(appLabels[i]);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // If an ad is shown, the app is opened once it closes; otherwise it opens right away.
                        boolean hasAd = AdCacheService.showAd(8, v.getContext(), new AdDisplayCallback() {
                            @Override
                            public void onAdClosed() {
                                // Once the ad closes, the slot is released and loaded again so the
                                // next tap can show a fresh ad.
                                MmAppActivity.start(v.getContext(), appUrls[i], appLabels[i], logoIds[i]);
                                AdCacheService.releaseAd(8);
                                AdCacheService.loadAd(8);
                            }
                        });
                        if (!hasAd) {
                            MmAppActivity.start(v.getContext(), appUrls[i], appLabels[i], logoIds[i]);
                        }
                    }
                });

                return view;
            }
        });
        return gridView;
    }

    public static Fragment newInstance() {
        return new AppListFragment();
    }
}
