/*
 * Tests that the launcher activity, found through the package's launch intent rather than named,
 * shows its interstitial and hands over to MainActivity. The second test checks that the billing
 * processor held in bp rejects a purchase result whose signature does not verify.
 */
package com.evvivan.playserviceshelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evvivan.playservicesinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsTheInterstitialThenOpensTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent makes the test follow whichever activity the manifest marks
        // as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // Advances the main looper's clock by 4.5 s, enough here for the posted ad load, the show
        // and the hand-over to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));

        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView version = main.findViewById(R.id.text_version);
        // Play services is not installed in this test, so the version reads N/A.
        assertEquals(context.getString(R.string.pre_version, "N/A"), version.getText().toString());
    }

    @Test
    public void licenceKeyRefusesAnUnverifiedPurchase() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String removeAds = "pnp.playservicesinfo.remove.ads";
        // The result goes straight to bp with a signature that the licence key cannot verify, so
        // isPurchased must stay false.
        splash.bp.handleActivityResult(32459, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + removeAds + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertFalse(splash.bp.isPurchased(removeAds));
    }
}
