/*
 * Robolectric tests of MainActivity: the Play services card with and without the package, the link
 * buttons with and without an activity to take them, the rate prompt on back, the ad layouts per
 * screen width, and the in-app billing path. start builds the activity and drains the main looper,
 * so posted work such as the stub ad loads has run before any view is read. Each test arranges the
 * shadow package manager, resolve entries or bound services before starting the activity, because
 * the activity reads them during setup.
 */
package com.evvivan.playserviceshelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.evvivan.playservicesinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Product id of the remove-ads purchase; the fake store reports it owned, and it is the id
     * expected in buy requests.
     */
    private static final String REMOVE_ADS = "pnp.playservicesinfo.remove.ads";
    private final Application app = RuntimeEnvironment.getApplication();

    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.versionName = "24.1.0";
        info.firstInstallTime = 1785585600000L; // 2026-08-01 12:00 UTC
        info.lastUpdateTime = 1796126400000L; // 2026-12-01 12:00 UTC
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Registers the package with the shadow package manager, so the app's lookup of
        // com.google.android.gms succeeds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the tasks posted during setup, such as the stub ad loads, before the caller
        // reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void infoShowsVersionAndDates() {
        installPlayServices();
        MainActivity main = start();
        assertEquals("Version: 24.1.0", text(main, R.id.text_version));
        // The main card shows the date only, as weekday, day, abbreviated month and year, unlike
        // the Fix cards' short date and time.
        assertEquals("Installed: Sat, 1 Aug 2026", text(main, R.id.text_installed_date));
        assertEquals("Updated: Tue, 1 Dec 2026", text(main, R.id.text_update_date));
        assertEquals(View.VISIBLE, visibility(main, R.id.btn_fix));
    }

    @Test
    @Config(qualifiers = "vi")
    public void infoUnderVietnameseUsesDayMonthYear() {
        installPlayServices();
        MainActivity main = start();
        // The vi qualifier switches the locale, and the same dates come out as two-digit day,
        // two-digit month and four-digit year.
        assertEquals(main.getString(R.string.pre_installed, "01/08/2026"), text(main, R.id.text_installed_date));
        assertEquals(main.getString(R.string.pre_updated, "01/12/2026"), text(main, R.id.text_update_date));
    }

    @Test
    public void infoWithoutPlayServicesShowsNotInstalled() {
        // Nothing is installed here, so every field shows N/A and the buttons that need the
        // package are hidden.
        MainActivity main = start();
        assertEquals(main.getString(R.string.text_play_services_not_installed), text(main, R.id.text_google_play));
        assertEquals("Version: N/A", text(main, R.id.text_version));
        assertEquals("Installed: N/A", text(main, R.id.text_installed_date));
        assertEquals(View.GONE, visibility(main, R.id.btn_more_detail));
        assertEquals(View.GONE, visibility(main, R.id.btn_fix));
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing, which the fallback test relies on for the
        // APK link.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksStartTheirPages() {
        installPlayServices();
        MainActivity main = start();
        // The store button opens the package's page through the market: scheme while an activity
        // can take it.
        assertEquals("market://details?id=com.google.android.gms", click(main, R.id.btn_google_play_store).getDataString());
        assertEquals("http://www.apkmirror.com/apk/google-inc/google-play-services/", click(main, R.id.btn_apk_mirror).getDataString());
        Intent details = click(main, R.id.btn_more_detail);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.google.android.gms", details.getDataString());
        // The Fix button starts Fix by explicit component, the same path FixTest follows.
        assertEquals(Fix.class.getName(), click(main, R.id.btn_fix).getComponent().getClassName());
        assertEquals("https://developers.google.com/android/guides/overview", click(main, R.id.btn_overview).getDataString());
        assertEquals("https://developers.google.com/android/guides/releases", click(main, R.id.btn_release_notes).getDataString());
        assertEquals("market://details?id=com.evvivan.playservicesinfo", click(main, R.id.btn_rate_us).getDataString());
    }

    @Test
    public void linksFallBackWhenNothingTakesThem() {
        // With activity checking on, startActivity fails for any intent that nothing resolves, so
        // each button's fallback runs. Market links are retried as web links, which are registered
        // below to a fake browser.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // The rate fallback uses http, not https, so it needs its own resolve entry, and both URIs
        // must match the app's exactly to resolve.
        Intent rateWeb = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://play.google.com/store/apps/details?id=com.evvivan.playservicesinfo"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(rateWeb, browser);
        MainActivity main = start();

        assertEquals(web.getDataString(), click(main, R.id.btn_google_play_store).getDataString());
        // The APK link has no resolving activity and starts nothing; a toast is then expected to
        // report a failed link.
        assertNull(click(main, R.id.btn_apk_mirror));
        assertEquals(rateWeb.getDataString(), click(main, R.id.btn_rate_us).getDataString());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity pressBackAndChoose(int button) {
        MainActivity main = start();
        // Back raises the rate dialog instead of leaving at once, and every dialog button then
        // finishes the activity.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.alert_rate_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Idles so that the finish and any intent started by the button happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        return main;
    }

    /**
     * Reads the flag set by the dialog's neutral button. The file name and key must match those
     * the activity writes, or this reads the false default.
     */
    private boolean neverAgain() {
        return app.getSharedPreferences("playserviceshelp", 0).getBoolean("dontshowagain", false);
    }

    @Test
    public void ratePromptOnBack() {
        // Positive opens the app's own store page.
        MainActivity rateNow = pressBackAndChoose(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.evvivan.playservicesinfo",
                shadowOf(rateNow).getNextStartedActivity().getDataString());

        // Negative finishes without setting the flag, so the dialog would come back next time.
        pressBackAndChoose(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(neverAgain());

        pressBackAndChoose(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(neverAgain());
        // Neutral set the flag, so a later activity finishes on back with no new dialog, which
        // shows as the latest dialog staying the same object.
        Object lastDialog = ShadowDialog.getLatestDialog();
        MainActivity later = start();
        later.onBackPressed();
        assertTrue(later.isFinishing());
        assertSame(lastDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adsFitTheScreenWidth() {
        // The default qualifiers give a narrow screen, so the smart banner shows and the fixed ad
        // layout is hidden. The offer shows because no billing service is bound.
        MainActivity narrow = start();
        assertEquals(View.VISIBLE, visibility(narrow, R.id.ads_layout_smart_banner));
        assertEquals(View.GONE, visibility(narrow, R.id.ads_layout));
        assertEquals(View.VISIBLE, visibility(narrow, R.id.buy_me_beer_layout));

        // At w400dp the fixed-size ad layout replaces the smart banner, and the offer still shows.
        RuntimeEnvironment.setQualifiers("w400dp");
        MainActivity wide = start();
        assertEquals(View.GONE, visibility(wide, R.id.ads_layout_smart_banner));
        assertEquals(View.VISIBLE, visibility(wide, R.id.ads_layout));
        assertEquals(View.VISIBLE, visibility(wide, R.id.buy_me_beer_layout));
    }

    /**
     * Binds, where the billing client looks for the Play Store, a billing service of the test's own
     * that reports the remove-ads product owned and records the products it is asked to sell.
     */
    private List<String> bindPlayStoreOwningRemoveAds() {
        // Product ids passed to getBuyIntent, in call order.
        List<String> asked = new ArrayList<>();
        // A dynamic proxy implements the AIDL interface by dispatching on the method name, so the
        // argument indexes below follow IInAppBillingService's parameter order.
        IInAppBillingService store = (IInAppBillingService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IInAppBillingService.class},
                (proxy, method, args) -> {
                    Bundle reply = new Bundle();
                    switch (method.getName()) {
                        case "getPurchases":
                            ArrayList<String> owned = new ArrayList<>();
                            // args[2] is the item type. Only the inapp query reports the product,
                            // so a subscription query gets an empty list.
                            if ("inapp".equals(args[2])) {
                                owned.add("{\"productId\":\"" + REMOVE_ADS + "\"}");
                            }
                            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
                            return reply;
                        case "getBuyIntent":
                            asked.add((String) args[2]);
                            // For getBuyIntent, args[2] is the product id. The reply carries an
                            // immutable PendingIntent with an empty intent, since the test only
                            // checks that an intent sender was launched.
                            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                                    app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                            return reply;
                        default:
                            // Other calls get 0 where they return int, which the billing API reads
                            // as an OK response, and null otherwise.
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        Binder binder = new Binder();
        // attachInterface makes queryLocalInterface return the proxy, so the client's asInterface
        // gets it directly without parcelling.
        binder.attachInterface(store, IInAppBillingService.class.getName());
        // Answers a bindService call for the billing intent, restricted to the Play Store package
        // as the client sets it, by connecting to this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), binder);
        // Runs AsyncTasks inline, so any background task started during setup completes before the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return asked;
    }

    @Test
    public void removeAdsPurchase() {
        List<String> asked = bindPlayStoreOwningRemoveAds();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        // The purchase is owned once setup completes, so the offer and the smart banner are
        // hidden.
        assertEquals(View.GONE, visibility(main, R.id.buy_me_beer_layout));
        assertEquals(View.GONE, visibility(main, R.id.ads_layout_smart_banner));

        // Owned: the splash screen skips the interstitial and opens the main screen after 0.6 s.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(splash.getMInterstitialAd());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btn_buy_me_beer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(REMOVE_ADS), asked);
        // The buy flow is launched as an intent sender for result.
        assertNotNull(shadowOf(main).getLastIntentSenderRequest());

        // A result that the licence key can't verify is refused, and the billing error shows the ads.
        Intent unverified = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + REMOVE_ADS + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // The result is handed straight to the activity, as the system would deliver it after the
        // purchase flow.
        main.onActivityResult(32459, Activity.RESULT_OK, unverified);
        assertEquals(View.VISIBLE, visibility(main, R.id.buy_me_beer_layout));
        assertEquals(View.VISIBLE, visibility(main, R.id.ads_layout_smart_banner));

        // Destroying the activity must unbind the billing service connection exactly once.
        controller.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
