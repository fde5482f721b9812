/*
 * Stand-in for Google Mobile Ads, which no registry serves here: not the real SDK. It keeps only the
 * members the app calls. An ad request; the stand-in's loads do not read it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            // Drops the id; the real builder records it.
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
