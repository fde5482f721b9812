/*
 * Robolectric tests of the Fix screen, reached as a user would reach it: MainActivity is set up,
 * its Fix button clicked, and the started intent used to build Fix. Packages are registered with
 * the shadow package manager beforehand through install, so each PackageFragment finds them as
 * real installs, and a package left out gets the not-installed card. The helpers text and tap read
 * a card's text fields and click its outer layout, returning whatever activity Fix then started.
 */
package com.evvivan.playserviceshelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.playservicesinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FixTest {

    /**
     * Install and update times in epoch milliseconds. The assertions format them with the JVM's
     * short DateFormat rather than fixed strings, so no time zone is baked into the expectations.
     */
    private static final long INSTALLED = 1785585600000L;
    private static final long UPDATED = 1796126400000L;
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "7.1";
        info.firstInstallTime = INSTALLED;
        info.lastUpdateTime = UPDATED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // After this, the app's package lookups find the package, and nonLocalizedLabel is the
        // name the card is expected to show.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Fix openFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_fix).performClick();
        // The click does not launch Fix by itself. The shadow only records the intent, and
        // building Fix from that intent makes the test cover the button's wiring.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Fix.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent tap(Fix fix, View packageView) {
        // getNextStartedActivity returns null when the click started nothing, which the toast
        // check at the end relies on.
        packageView.findViewById(R.id.outterLayout).performClick();
        return shadowOf(fix).getNextStartedActivity();
    }

    @Test
    public void showsPlayServicesAndPlayStore() {
        install("com.google.android.gms", "Google Play services");
        Fix fix = openFromMainScreen();

        View services = fix.findViewById(R.id.fragment_play_services);
        DateFormat shortDateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        assertEquals("Google Play services", text(services, R.id.txtName));
        assertEquals(fix.getString(R.string.pre_installed, shortDateTime.format(new Date(INSTALLED))),
                text(services, R.id.txtInstalledDate));
        assertEquals(fix.getString(R.string.pre_updated, shortDateTime.format(new Date(UPDATED))),
                text(services, R.id.txtUpdateDate));
        assertEquals("Version: 7.1", text(services, R.id.txtVersion));
        assertNotNull(((ImageView) services.findViewById(R.id.ivIcon)).getDrawable());

        View store = fix.findViewById(R.id.fragment_play_store);
        // The Play Store is not installed in this test, so its card falls back to the
        // not-installed text and N/A fields.
        assertEquals(fix.getString(R.string.text_play_services_not_installed), text(store, R.id.txtName));
        assertEquals("Installed: N/A", text(store, R.id.txtInstalledDate));
        assertEquals("Updated: N/A", text(store, R.id.txtUpdateDate));
        assertEquals("Version: N/A", text(store, R.id.txtVersion));
    }

    @Test
    public void tapOpensTheSettingsOfEachPackage() {
        install("com.google.android.gms", "Google Play services");
        install("com.android.vending", "Google Play Store");
        install("org.example.notes", "Notes");
        Fix fix = openFromMainScreen();
        Fragment other = PackageFragment.FACTORY.newInstance("org.example.notes");
        // A third card for an ordinary package is added over the Play Store container. commitNow
        // makes its view exist before the tap.
        fix.getSupportFragmentManager().beginTransaction().add(R.id.fragment_play_store, other).commitNow();

        assertEquals("com.google.android.gms.app.settings.GoogleSettingsLink",
                tap(fix, fix.findViewById(R.id.fragment_play_services)).getComponent().getClassName());
        assertEquals("com.google.android.finsky.activities.SettingsActivity",
                tap(fix, fix.findViewById(R.id.fragment_play_store)).getComponent().getClassName());
        // A package with no dedicated settings screen falls back to the system app-details page,
        // addressed by a package: URI.
        Intent details = tap(fix, other.getView());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.example.notes", details.getDataString());

        // With activity checking on, starting an intent that nothing resolves fails, so tapping
        // the Play Store card must end in a toast rather than an activity.
        shadowOf(app).checkActivities(true);
        tap(fix, fix.findViewById(R.id.fragment_play_store));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
