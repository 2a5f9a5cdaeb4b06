/*
 * Takes a snapshot of every installed package with its label, system flag, enabled state and
 * per-package flags from the "wifi" and "other" preference files, then sorts it. Instances are
 * built only through getInstalledApps, since the constructor is private, and their order comes
 * from compareTo.
 */
package app.applist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains information about a particular installed app.
 */
public class InstalledApp implements Comparable<InstalledApp> {

	public PackageInfo packageInfo;
	public String label;
	public boolean system;
	public boolean disabled;
	public boolean wifiBlocked;
	public boolean otherBlocked;
	public boolean blocked;

	private InstalledApp(PackageInfo packageInfo, boolean wifiBlocked, boolean otherBlocked, boolean blocked, Context context) {

		PackageManager pm = context.getPackageManager();

		this.packageInfo = packageInfo;
		label = packageInfo.applicationInfo.loadLabel(pm).toString();
		system = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

		// An explicit setting overrides the manifest: DEFAULT falls back to
		// applicationInfo.enabled, and any other state except ENABLED, such as DISABLED_USER,
		// counts as disabled.
		int state = pm.getApplicationEnabledSetting(packageInfo.packageName);
		if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
			disabled = !packageInfo.applicationInfo.enabled;
		} else {
			disabled = state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		}

		this.wifiBlocked = wifiBlocked;
		this.otherBlocked = otherBlocked;
		this.blocked = blocked;
	}

	/**
	 * Returns the list of installed apps.
	 *
	 * @param context
	 * @return
	 */
	public static List<InstalledApp> getInstalledApps(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences wifi = context.getSharedPreferences("wifi", Context.MODE_PRIVATE);
		SharedPreferences other = context.getSharedPreferences("other", Context.MODE_PRIVATE);
		List<InstalledApp> apps = new ArrayList<InstalledApp>();
		for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
			// A package with no stored key reads as true in both files.
			boolean wifiBlocked = wifi.getBoolean(packageInfo.packageName, true);
			boolean otherBlocked = other.getBoolean(packageInfo.packageName, true);
			// blocked is true when either flag is false; for example, wifi true and other false
			// gives blocked true.
			boolean blocked = !wifiBlocked || !otherBlocked;
			apps.add(new InstalledApp(packageInfo, wifiBlocked, otherBlocked, blocked, context));
		}
		Collections.sort(apps);
		return apps;
	}

	/*
	 * Sort by apps that have some blocking option first, then by name and
	 * then by package name.
	 */
	public int compareTo(InstalledApp another) {
		// Thus a blocked app labelled "Zoo" sorts before an unblocked "Alpha".
		if (blocked != another.blocked)
			return blocked ? -1 : 1;
		int collated = label.compareToIgnoreCase(another.label);
		if (collated == 0)
			collated = packageInfo.packageName.compareTo(another.packageInfo.packageName);
		return collated;
	}

}
