/*
 * Stand-in for Google Mobile Ads, which no registry serves here: not the real SDK. It keeps only the
 * members the app calls. The ad events; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The ad has been closed. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
