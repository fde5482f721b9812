/*
 * Shows the splash layout, then picks a route to MainActivity. If the remove-ads product is not
 * purchased, it loads an interstitial and moves on when the ad closes, fails to load, or is still
 * not loaded after 4.5 seconds. If the product is purchased, it moves on after 600 ms.
 */
package com.evvivan.playserviceshelp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.InterstitialAd;
import com.evvivan.playservicesinfo.R;

import com.evvivan.playserviceshelp.util.XorDecoder;

public final class SplashActivity extends AppCompatActivity {

    public BillingProcessor bp; // the Bill Processor

    /** Remove-ads product id */
    private final String removeAdsProductId = "pnp.playservicesinfo.remove.ads";

    public InterstitialAd mInterstitialAd; // Ads

    public final InterstitialAd getMInterstitialAd() {
        return mInterstitialAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // The billing processor must exist before the purchase check below, which reads from it;
        // its handler ignores all billing events.
        Context context = this;
        // Google Play billing
        bp = new BillingProcessor(context, new XorDecoder().getDecodedString(), null, new BillingEventListener());

        // One intent is shared by every path below, so each timer and ad callback opens the same
        // screen.
        final Intent intent = new Intent(SplashActivity.this, MainActivity.class);


        // init our ads
        if (!bp.isPurchased(removeAdsProductId)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ads_interstitial));
            // request
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().
                    addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                    addTestDevice(getString(R.string.test_device_id_1)).
                    addTestDevice(getString(R.string.test_device_id_2)).
                    addTestDevice(getString(R.string.test_device_id_3)).
                    addTestDevice(getString(R.string.test_device_id_4)).
                    build();
            // do request for ads
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shows the ad and finishes the splash; MainActivity is started later from
                    // onAdClosed, not here.
                    mInterstitialAd.show();
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // delay for splash ads
                    new Handler().postDelayed(() -> {
                        // Waits 1400 ms after a failed load before leaving, so the splash still
                        // stays up briefly.
                        finish();
                        startActivity(intent);
                    }, 1400);
                }

                @Override
                public void onAdClosed() {
                    startActivity(intent);
                }
            });
            // after 4.5 seconds, go on to the main screen unless an ad has loaded
            new Handler().postDelayed(() -> {
                // if ads loaded, wait for it shown
                if (mInterstitialAd.isLoaded()) {

                } else {
                    // Skipped when an earlier callback has already called finish, so this timer
                    // does not start MainActivity again.
                    if (!isFinishing()) {
                        finish();
                        startActivity(intent);
                    }
                }
            }, 4500);
        } else {
            // delay for splash screen
            new Handler().postDelayed(() -> {
                // With the product purchased no ad is loaded, so only a 600 ms pause comes before
                // MainActivity.
                finish();
                startActivity(intent);
            }, 600);
        }
    }


}
