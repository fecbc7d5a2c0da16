// Stand-in for the ad SDK's ad cache: it shows no ad. It keeps the set of loaded ids; showing a
// loaded id takes it out and reports the ad closed at once.
package com.zastra.dc.internal.service;

import android.content.Context;

import com.zastra.dc.internal.ads.display.callback.AdDisplayCallback;

import java.util.HashSet;
import java.util.Set;

public class AdCacheService {

    private static final Set<Integer> loaded = new HashSet<>();

    public static void loadAd(int id) {
        loaded.add(id);
    }

    public static boolean showAd(int id, Context context, AdDisplayCallback callback) {
        if (!loaded.remove(id)) {
            return false;
        }
        callback.onAdClosed();
        return true;
    }

    public static void releaseAd(int id) {
        loaded.remove(id);
    }
}
