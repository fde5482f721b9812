/*
 * Stand-in for Google Mobile Ads, which no registry serves here: not the real SDK. It keeps only the
 * members the app calls. The interstitial ad: a load answers later on the main looper and reports
 * loaded; showing it reports it closed at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id, which this stand-in does not use. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Whether an ad has loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void show() {
        // Reports closed at once and shows nothing; the real SDK shows a full-screen ad and
        // reports closed when the user dismisses it.
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
