/*
 * Shows details of one installed package, named in the fragment's arguments, and opens a settings
 * screen for it when tapped. The Factory stores the name in the argument bundle, onCreate reads it
 * back, and onActivityCreated queries the package manager and fills the icon, label, install and
 * update dates and version into the inflated layout through findCachedView. The view cache lasts
 * only as long as the view: onDestroyView clears it, so a recreated view is searched afresh. If
 * the package is missing, the same text fields get a not-installed label and "N/A", and no click
 * handler is attached.
 */
package com.evvivan.playserviceshelp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.playservicesinfo.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A simple [Fragment] subclass.
 * Use the [PackageFragment.Factory.newInstance] factory method to
 * create an instance of this fragment.
 */
public final class PackageFragment extends Fragment {
	/**
	 * Single shared factory instance; its constructor argument is only a marker and is passed
	 * null.
	 */
	public static final PackageFragment.Factory FACTORY = new PackageFragment.Factory(null);
	/**
	 * Maps view id to found view; created lazily on the first lookup and emptied in onDestroyView.
	 */
	private HashMap viewCache;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                        Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(inflater, "inflater");
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_package, container, false);
	}

	public void clearCache() {
		if (this.viewCache != null) {
			this.viewCache.clear();
		}

	}

	/**
	 * Stays null when the fragment has no arguments, as when it is built without the factory.
	 */
	private String packageName;

	// Reads the package name passed in the fragment arguments
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = this.getArguments();
		if (arguments != null) {
			// The key must match the one the Factory writes; a bundle without it yields null.
			packageName = arguments.getString("param1");
		}

	}

	/**
	 * Looks each id up once and keeps the result, so later calls skip the tree search. If this.getView()
	 * gives null, it returns null and caches nothing. A null lookup result is stored but still
	 * counts as a miss next time.
	 */
	public View findCachedView(int viewId) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		// The int id is boxed as the map key, so equal ids hit the same entry.
		View view = (View) this.viewCache.get(viewId);
		if (view == null) {
			View rootView = this.getView();
			if (rootView == null) {
				return null;
			} else {
				view = rootView.findViewById(viewId);
				viewCache.put(viewId, view);
				return view;
			}
		} else {
			return view;
		}
	}

	// Fills in the package details once the activity is available
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = this.getActivity();
		// Throws if the fragment is not attached, before any view is touched.
		Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
		PackageManager packageManager = activity.getPackageManager();
		try {
			activity = this.getActivity();
			Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
			// Flags 0 asks only for the basic package info; an unknown name throws
			// NameNotFoundException, which switches to the fallback branch below.
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(this.packageName, 0);
			ImageView iconView = (ImageView) this.findCachedView(R.id.ivIcon);
			iconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
			TextView nameView = (TextView) this.findCachedView(R.id.txtName);
			Intrinsics.checkExpressionValueIsNotNull(nameView, "txtName");
			nameView.setText(packageInfo.applicationInfo.loadLabel(packageManager));
			TextView installedDateView = (TextView) this.findCachedView(R.id.txtInstalledDate);
			Intrinsics.checkExpressionValueIsNotNull(installedDateView, "txtInstalledDate");
			// firstInstallTime is milliseconds since the epoch, so new Date gives that moment,
			// which is formatted and inserted into the pre_installed string.
			installedDateView.setText(this.getString(R.string.pre_installed, formatDate(new Date(packageInfo.firstInstallTime))));
			TextView updateDateView = (TextView) findCachedView(R.id.txtUpdateDate);
			Intrinsics.checkExpressionValueIsNotNull(updateDateView, "txtUpdateDate");
			updateDateView.setText(this.getString(R.string.pre_updated, formatDate(new Date(packageInfo.lastUpdateTime))));
			TextView versionView = (TextView) this.findCachedView(R.id.txtVersion);
			Intrinsics.checkExpressionValueIsNotNull(versionView, "txtVersion");
			versionView.setText(this.getString(R.string.pre_version, packageInfo.versionName));
			RelativeLayout outerLayout = (RelativeLayout) this.findCachedView(R.id.outterLayout);
			// The listener reads packageName at click time and picks one of three targets: a fixed
			// component for the package equal to getPlayServicesPackage, a settings activity for
			// the one equal to getPlayStorePackage, or the system app details screen for any other
			// package.
			outerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					String selectedPackage = PackageFragment.this.packageName;
					// areEqual compares with null-safe equality, so a null name does not throw
					// here.
					if (Intrinsics.areEqual(selectedPackage, MainActivity.Companion.getPlayServicesPackage())) {
						//playservices
						try {
							Intent gmsIntent = new Intent();
							gmsIntent.setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.app.settings.GoogleSettingsLink"));
							// Any launch failure, such as no matching activity, is caught and
							// shown as a short toast with the exception message.
							PackageFragment.this.startActivity(gmsIntent);
							// Only these two branches swap in a fade; the app details branch keeps
							// the default transition.
							PackageFragment.this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						} catch (Exception e) {
							Toast.makeText(PackageFragment.this.getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}
					} else if (Intrinsics.areEqual(selectedPackage, MainActivity.Companion.getPlayStorePackage())) {
						//play store
						try {
							Intent intent = new Intent("com.google.android.finsky.activities.SettingsActivity");
							intent.setClassName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity");
							PackageFragment.this.startActivity(intent);
							PackageFragment.this.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						} catch (Exception e) {
							Toast.makeText(PackageFragment.this.getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}

					} else {
						//android settings
						try {
							Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The package: scheme tells the details screen which app to show, for
							// example package:com.example.app.
							Uri packageUri = Uri.parse("package:" + PackageFragment.this.packageName);
							settingsIntent.setData(packageUri);
							PackageFragment.this.startActivity(settingsIntent);
						} catch (Exception e) {
							Toast.makeText(PackageFragment.this.getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}

					}

				}
			});
		} catch (PackageManager.NameNotFoundException exception) {
			// Fallback path: the icon keeps whatever the layout defines, and the outer layout gets
			// no listener.
			TextView nameView = (TextView) this.findCachedView(R.id.txtName);
			Intrinsics.checkExpressionValueIsNotNull(nameView, "txtName");
			nameView.setText(this.getString(R.string.text_play_services_not_installed));
			TextView installedDateView = (TextView) findCachedView(R.id.txtInstalledDate);
			Intrinsics.checkExpressionValueIsNotNull(installedDateView, "txtInstalledDate");
			installedDateView.setText(this.getString(R.string.pre_installed, "N/A"));
			TextView updateDateView = (TextView) this.findCachedView(R.id.txtUpdateDate);
			Intrinsics.checkExpressionValueIsNotNull(updateDateView, "txtUpdateDate");
			updateDateView.setText(this.getString(R.string.pre_updated, "N/A"));
			TextView versionView = (TextView) this.findCachedView(R.id.txtVersion);
			Intrinsics.checkExpressionValueIsNotNull(versionView, "txtVersion");
			String versionFormat = this.getString(R.string.pre_version);
			Intrinsics.checkExpressionValueIsNotNull(versionFormat, "getString(R.string.pre_version)");
			// This fills "N/A" into the version format.
			versionView.setText(
					String.format(versionFormat, "N/A"));
		}

	}

	private String formatDate(Date date) {
		// Builds a formatter on each call, using the short date and short time styles of the
		// default locale.
		String formatted = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
		Intrinsics.checkExpressionValueIsNotNull(formatted, "DateFormat.getDateTimeIn\u2026ormat.SHORT).format(date)");
		return formatted;
	}

	/**
	 * Returns the name read in onCreate, or null before onCreate or when no argument was set.
	 */
	public static final String getPackageName(PackageFragment fragment) {
		return fragment.packageName;
	}

	// Clears the view cache when the view is destroyed
	@Override public void onDestroyView() {
		super.onDestroyView();
		// The fragment can outlive its view, so without this step a later view would be served
		// stale views from the old tree.
		this.clearCache();
	}

	public static final class Factory {
		/**
		 * The name goes under key param1, which onCreate reads back; arguments set here are kept
		 * when the system recreates the fragment.
		 */
		public final PackageFragment newInstance(String param1) {
			// Throws on a null name, so a fragment built this way always has a non-null argument.
			Intrinsics.checkParameterIsNotNull(param1, "param1");
			PackageFragment fragment = new PackageFragment();
			Bundle args = new Bundle();
			args.putString("param1", param1);
			fragment.setArguments(args);
			return fragment;
		}

		private Factory() {
		}

		/**
		 * Public constructor taking an unused marker; it only delegates to the private one.
		 */
		public Factory(DefaultConstructorMarker marker) {
			this();
		}
	}

}
