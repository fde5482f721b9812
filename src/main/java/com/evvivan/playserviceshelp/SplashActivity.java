package com.evvivan.playserviceshelp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.g;
import com.evvivan.playservicesinfo.R;

import com.evvivan.playserviceshelp.util.XorDecoder;

/**
 * Splash screen that leads to MainActivity: after 600 ms on the else branch, otherwise through the
 * callbacks below or a 4.5 s fallback timer.
 */
public final class SplashActivity extends AppCompatActivity {

    public BillingProcessor bp; // the Bill Processor

    /** Remove-ads product id */
    private final String removeAdsProductId = "pnp.playservicesinfo.remove.ads";

    public g mInterstitialAd; // Ads

    /**
     * Null unless onCreate took the branch that creates it.
     */
    public final g getMInterstitialAd() {
        return mInterstitialAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        Context context = this;
        // Google Play billing
        bp = new BillingProcessor(context, new XorDecoder().getDecodedString(), null, new BillingEventListener());

        // One intent shared by every delayed or callback path that opens MainActivity.
        final Intent intent = new Intent(SplashActivity.this, MainActivity.class);


        // init our ads
        if (!bp.isPurchased(removeAdsProductId)) {
            // Created only in this branch, as is the 4.5 s timer below that reads it.
            mInterstitialAd = new g(this);
            mInterstitialAd.a(getString(R.string.ads_interstitial));
            // request
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().
                    b("B3EEABB8EE11C2BE770B684D95219ECB").
                    b(getString(R.string.test_device_id_1)).
                    b(getString(R.string.test_device_id_2)).
                    b(getString(R.string.test_device_id_3)).
                    b(getString(R.string.test_device_id_4)).
                    a();
            // do request for ads
            mInterstitialAd.a(adRequest);
            mInterstitialAd.a(new com.google.android.gms.ads.AdListener() {
                @Override
                public void a() {
                    super.a();
                    mInterstitialAd.b();
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // delay for splash ads
                    new Handler().postDelayed(() -> {
                        finish();
                        startActivity(intent);
                    }, 1400);
                }

                @Override
                public void c() {
                    startActivity(intent);
                }
            });
            // after 4.5 seconds, go on to the main screen unless an ad has loaded
            new Handler().postDelayed(() -> {
                // if ads loaded, wait for it shown
                if (mInterstitialAd.a()) {

                } else {
                    // A callback above may already have called finish() and started MainActivity;
                    // this check keeps the fallback from opening it a second time.
                    if (!isFinishing()) {
                        finish();
                        startActivity(intent);
                    }
                }
            }, 4500);
        } else {
            // delay for splash screen
            new Handler().postDelayed(() -> {
                finish();
                startActivity(intent);
            }, 600);
        }
    }


}
