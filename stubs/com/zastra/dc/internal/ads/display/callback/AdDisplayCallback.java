// Stand-in for the ad SDK's display callback: only the member the app calls.
package com.zastra.dc.internal.ads.display.callback;

public interface AdDisplayCallback {
    void onAdClosed();
}
