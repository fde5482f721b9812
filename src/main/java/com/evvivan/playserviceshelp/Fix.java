/*
 * Fills an activity layout with two PackageFragment instances, one per package name taken from
 * MainActivity.Companion.
 */
package com.evvivan.playserviceshelp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evvivan.playservicesinfo.R;

/**
 * Fix screen, opened by MainActivity's Fix button: a PackageFragment for Google Play services and
 * one for the Play Store.
 */
public class Fix extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fix);

        // After a restart the fragment manager brings the two fragments back itself.
        if (savedInstanceState == null) {
            // One transaction holds both adds. commit() only schedules it, and the fragments
            // attach to the two containers of activity_fix when the fragment manager runs it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_play_services, PackageFragment.FACTORY.newInstance(
                            MainActivity.Companion.getPlayServicesPackage()))
                    .add(R.id.fragment_play_store, PackageFragment.FACTORY.newInstance(
                            MainActivity.Companion.getPlayStorePackage()))
                    .commit();
        }
    }
}
