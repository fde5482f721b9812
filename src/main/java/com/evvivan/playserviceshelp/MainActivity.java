/*
 * Shows the version, first-install date and last-update date of the com.google.android.gms
 * package, with buttons that open store pages, system settings, guides, a Fix screen, a rate
 * prompt and a remove-ads purchase. onCreate binds every view, reads the package info and formats
 * the dates by locale, registers ad listeners, then builds a BillingProcessor whose handler hides
 * or shows ads depending on whether the remove-ads product is owned. showAds and hideAds switch
 * the ad containers and the buy button together, and onClick routes each button by its view id.
 * onBackPressed shows a rate prompt on every back press until the user picks the neutral button,
 * which stores a flag in shared preferences.
 */
package com.evvivan.playserviceshelp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.evvivan.playserviceshelp.util.XorDecoder;
import com.evvivan.playservicesinfo.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Resources resources;
    DisplayMetrics displayMetrics;
    /**
     * Holds the application context, not the activity, so it serves toasts and shared preferences
     * but is never used to start dialogs.
     */
    Context context;
    LinearLayout adsLayout, adsSmartBannerLayout, buyMeBeerLayout;
    NativeExpressAdView nativeAdView;
    AdView smartBannerAdView;
    TextView btnGooglePlayStore;
    TextView btnApkMirror;
    TextView btnMoreDetail;
    TextView btnFix;
    TextView btnOverview;
    TextView btnReleaseNotes;
    TextView btnRateUs;
    TextView btnBuyMeBeer;
    TextView textVersion;
    TextView textInstalledDate;
    TextView textUpdateDate;
    TextView textGooglePlay;
    /**
     * These start empty and onCreate always overwrites all three, either with formatted values or
     * with "N/A", before they are put into the text views.
     */
    private String versionText = "";
    private String installDate = "";
    private String updateDate = "";
    /**
     * Day/month/year pattern used only when the device language is "vi" or "vn"; other languages
     * get the weekday, day, short month and year pattern below.
     */
    private String dateFormatVi = "dd/MM/yyyy";
    private String dateFormatEn = "EEE, d MMM yyyy";
    /**
     * Created in onCreate and released in onDestroy; onActivityResult forwards purchase results to
     * it.
     */
    private BillingProcessor billingProcessor;

    /**
     * Shows exactly one ad format, chosen by screen width in dp: 480 px at density 1.5 is 320 dp,
     * below 350, so the smart banner loads, while 1080 px at density 3.0 is 360 dp, so the native
     * ad loads.
     */
    private void showAds() {
        // The request registers two test devices, one given inline and one read from a string
        // resource.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(resources.getString(R.string.ads_test_device_id))
                .build();

        // Any exception from the width check or the ad load is swallowed, so the buy button below
        // is still shown.
        try {
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            if (dpWidth < 350) {
                adsSmartBannerLayout.setVisibility(View.VISIBLE);
                smartBannerAdView.loadAd(adRequest);
            } else {
                adsLayout.setVisibility(View.VISIBLE);
                nativeAdView.loadAd(adRequest);
            }
        } catch (Exception ignored) {
        }

        // The buy button appears whenever ads are shown, so a user who sees ads can always reach
        // the remove-ads purchase.
        buyMeBeerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the remove-ads product is owned, either at startup, after billing initializes or
     * right after a purchase.
     */
    private void hideAds() {
        buyMeBeerLayout.setVisibility(View.GONE);
        adsSmartBannerLayout.setVisibility(View.GONE);
        adsLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the result first; only results it does not claim reach the
        // superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag lives in the private "playserviceshelp" preferences file; while it is false,
        // every back press opens the dialog instead of leaving.
        final SharedPreferences prefs = context.getSharedPreferences(
                "playserviceshelp", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            super.onBackPressed();
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage(resources.getString(R.string.alert_rate_message));
            builder.setPositiveButton(resources.getString(R.string.alert_button_rate_now),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tries the market: scheme first and falls back to the Play Store web
                            // page when no app handles it; the fallback launch itself is not
                            // guarded.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + getPackageName())));
                            }
                            // Every dialog button ends with finish(), so choosing any of them
                            // closes the activity just as a normal back press would.
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(resources.getString(R.string.alert_button_no_thank),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNeutralButton(resources.getString(R.string.alert_button_nerver),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit() writes the flag synchronously, so it is stored before
                            // finish() runs and later back presses skip the dialog.
                            SharedPreferences.Editor editor = prefs.edit();
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                            }
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.create();
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases start an activity and then apply a fade transition; the rate and buy cases
        // skip the transition.
        switch (v.getId()) {
            case R.id.btn_google_play_store:
                try {
                    // Any exception here, not only a missing handler, falls back to the https
                    // store page for the same package.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms")));
                } catch (Exception e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.btn_apk_mirror:
                // This case has no fallback; if nothing can open the URL, the exception message is
                // shown as a toast.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW)
                            .setData(Uri.parse("http://www.apkmirror.com/apk/google-inc/google-play-services/")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.btn_more_detail:
                // Opens the system app-details screen for the Play services package; onCreate
                // hides this button when the package lookup throws.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:com.google.android.gms"));
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.btn_fix:
                startActivity(new Intent(context, Fix.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.btn_overview:
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://developers.google.com/android/guides/overview")));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.btn_release_notes:
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://developers.google.com/android/guides/releases")));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.btn_rate_us:
                // Show google play store app to rate & review
                // (its web page when no store handles market:, as in the back dialog)
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
                break;

            case R.id.btn_buy_me_beer:
                // The Yes button launches the purchase flow, whose result returns through
                // onActivityResult and then onProductPurchased; its toast appears at once, before
                // the purchase completes.
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.dialog_billing_title_remove_ads))
                        .setMessage(resources.getString(R.string.dialog_billing_mes_remove_ads))
                        .setIcon(android.R.drawable.ic_menu_info_details)
                        .setPositiveButton(resources.getString(R.string.dialog_billing_yes_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        billingProcessor.purchase(MainActivity.this,
                                                "pnp.playservicesinfo.remove.ads");
                                        Toast.makeText(context, resources.getString(
                                                R.string.dialog_billing_clicked_yes),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                })
                        .setNegativeButton(resources.getString(R.string.dialog_billingno_button), null)
                        .show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, or every lookup below returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        resources = this.getResources();
        context = this.getApplicationContext();
        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        adsSmartBannerLayout = (LinearLayout) findViewById(R.id.ads_layout_smart_banner);

        btnGooglePlayStore = (TextView) this.findViewById(R.id.btn_google_play_store);
        btnGooglePlayStore.setOnClickListener(MainActivity.this);
        btnApkMirror = (TextView) this.findViewById(R.id.btn_apk_mirror);
        btnApkMirror.setOnClickListener(MainActivity.this);
        btnMoreDetail = (TextView) this.findViewById(R.id.btn_more_detail);
        btnMoreDetail.setOnClickListener(MainActivity.this);
        btnFix = (TextView) this.findViewById(R.id.btn_fix);
        btnFix.setOnClickListener(MainActivity.this);
        btnOverview = (TextView) this.findViewById(R.id.btn_overview);
        btnOverview.setOnClickListener(MainActivity.this);
        btnReleaseNotes = (TextView) this.findViewById(R.id.btn_release_notes);
        btnReleaseNotes.setOnClickListener(MainActivity.this);
        btnRateUs = (TextView) this.findViewById(R.id.btn_rate_us);
        btnRateUs.setOnClickListener(MainActivity.this);
        btnBuyMeBeer = (TextView) this.findViewById(R.id.btn_buy_me_beer);
        btnBuyMeBeer.setOnClickListener(MainActivity.this);
        textVersion = (TextView) this.findViewById(R.id.text_version);
        textInstalledDate = (TextView) this.findViewById(R.id.text_installed_date);
        textUpdateDate = (TextView) this.findViewById(R.id.text_update_date);
        textGooglePlay = (TextView) this.findViewById(R.id.text_google_play);

        // Read before showAds runs at the end of onCreate, which divides its pixel width by its
        // density.
        displayMetrics = context.getResources().getDisplayMetrics();

        PackageInfo packageInfo;
        try {
            // The lookup throws NameNotFoundException when the package is not installed; the null
            // branch below covers a null return as well.
            packageInfo = this.getPackageManager().getPackageInfo(
                    "com.google.android.gms", 0);
            if (packageInfo != null) {
                // The language code alone picks the pattern; SimpleDateFormat is built without a
                // Locale, so month and weekday names follow the default locale.
                Locale current = context.getResources().getConfiguration().locale;
                if (current.getLanguage().equalsIgnoreCase("vi") ||
                        current.getLanguage().equalsIgnoreCase("vn")) {
                    installDate = new SimpleDateFormat(dateFormatVi)
                            .format(packageInfo.firstInstallTime);

                    updateDate = new SimpleDateFormat(dateFormatVi)
                            .format(packageInfo.lastUpdateTime);
                } else {
                    installDate = new SimpleDateFormat(dateFormatEn)
                            .format(packageInfo.firstInstallTime);

                    updateDate = new SimpleDateFormat(dateFormatEn)
                            .format(packageInfo.lastUpdateTime);
                }

                // pre_version is a format string with one placeholder, filled with the package's
                // versionName or with "N/A".
                versionText = String.format(resources.getString(R.string.pre_version),
                        packageInfo.versionName);
            } else {
                textGooglePlay.setText(resources.getString(R.string.text_play_services_not_installed));
                versionText = String.format(resources.getString(R.string.pre_version),
                        "N/A");
                installDate = "N/A";
                updateDate = "N/A";
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            // Unlike the null branch, this path also hides the More detail and Fix buttons.
            textGooglePlay.setText(resources.getString(R.string.text_play_services_not_installed));
            versionText = String.format(resources.getString(R.string.pre_version),
                    "N/A");
            installDate = "N/A";
            updateDate = "N/A";

            // Hide buttons that need Google Play services installed
            btnMoreDetail.setVisibility(View.GONE);
            btnFix.setVisibility(View.GONE);
        }
        // Runs on both the found and not-found paths, so the labels always show either real values
        // or "N/A".
        textVersion.setText(versionText);
        textInstalledDate.setText(String.format(resources.getString(R.string.pre_installed), installDate));
        textUpdateDate.setText(String.format(resources.getString(R.string.pre_updated), updateDate));

        nativeAdView = (NativeExpressAdView) findViewById(R.id.adView);
        smartBannerAdView = (AdView) findViewById(R.id.adView_Smart_Banner);
        // buyMeBeerLayout must be bound before showAds or hideAds runs, which happens at the end
        // of onCreate and from the billing callbacks.
        buyMeBeerLayout = (LinearLayout) findViewById(R.id.buy_me_beer_layout);
        // The container is shown from onAdLoaded() and hidden on load failure, so a failed ad
        // leaves no empty space.
        smartBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adsSmartBannerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adsSmartBannerLayout.setVisibility(View.GONE);
            }
        });

        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adsLayout.setVisibility(View.GONE);
            }
        });

        // Arguments are the activity, the decoded key string from XorDecoder, a null third
        // argument, and a handler that ties ad visibility to the remove-ads product.
        billingProcessor = new BillingProcessor(MainActivity.this,
                new XorDecoder().getDecodedString(), null,
                new BillingProcessor.IBillingHandler() {

                    @Override
                    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
                        hideAds();
                        Toast.makeText(context, resources.getString(
                                R.string.toast_billing_success),
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    @Override
                    public void onBillingError(int i, Throwable throwable) {
                        // A billing error shows ads, so ads stay up whenever ownership cannot be
                        // confirmed.
                        showAds();
                    }

                    @Override
                    public void onBillingInitialized() {
                        // Checks ownership again once the service is ready and hides ads if the
                        // product is owned; it never shows them here.
                        if (billingProcessor.isPurchased(("pnp.playservicesinfo.remove.ads"))) {
                            hideAds();
                        }
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                    }
                });

        // Decides ad visibility right away from what the processor reports before it finishes
        // initializing; onBillingInitialized can still hide ads later.
        if (!billingProcessor.isPurchased("pnp.playservicesinfo.remove.ads")) {
            showAds();
        } else {
            hideAds();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check guards against onDestroy running without the processor having been
        // created.
        if (billingProcessor != null)
            billingProcessor.release();

        super.onDestroy();
    }

    /** Package names of Google Play services and the Play Store, read by PackageFragment. */
    public static final class Companion {
        /**
         * Returns the same package name that onCreate and onClick use as a literal.
         */
        public static String getPlayServicesPackage() {
            return "com.google.android.gms";
        }

        public static String getPlayStorePackage() {
            return "com.android.vending";
        }
    }
}
