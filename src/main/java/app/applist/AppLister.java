/*
 * Fills the app table through AppDataAccess, with either one row per launcher activity or one row
 * for a named package. loadApps opens a fresh database helper on each call and reads the default
 * lock setting from PrefsHelper. It then builds a TimingProfile for each entry and passes its
 * fields to insertApp. System entries go through getPhonePackages, which can swap their id for a
 * dialer package.
 */
package app.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;

import app.constants.BitmapUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.TimingProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * App Lister
 */
public class AppLister {

	private AppDataAccess appDb;
	private ParentalDatabaseHelper dbHelper;
	private Context context;

	public AppLister(Context context) {
		this.context = context;
	}
	/**
	 * Tests FLAG_SYSTEM against the resolved activity's flags; if reading them throws, the error
	 * is logged and the entry counts as non-system.
	 */
	private boolean isSystemPackage(ResolveInfo resolveInfo) {
		try{
			return ((resolveInfo.activityInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
		}catch(Exception e){
			ExceptionLogger.logException("isSystemPackage", e);
		}
		return false;
	}
	/**
	 * Returns true once the rows are written and false if anything throws, including
	 * getApplicationInfo for a package that is not installed. A null packageName scans all
	 * launcher activities; otherwise only that package is inserted.
	 */
	public boolean loadApps(Context context,String packageName,boolean isSchedule) {
		
		try {
			dbHelper=new ParentalDatabaseHelper(context); 
			appDb=new AppDataAccess(dbHelper,context);
			// On a scheduled run a non-empty table is kept as is; this early return also skips the
			// analytics call at the end.
			if(isSchedule){
				if(appDb.getAppCount()!=0)
					return true;
			}
			// Only "0" and "1" set the lock mode explicitly. Any other number leaves the
			// TimingProfile default.
			String defaultVal=PrefsHelper.getString(context, "PARENTALCONTROL", "APP_DEFUALT_BLOCK");
			if(packageName==null){
				TimingProfile newApp = new TimingProfile();
				List<TimingProfile> packages = new ArrayList<TimingProfile>();
				// get a list of installed apps.
				context.getPackageManager();

				// Each launcher activity is a separate ResolveInfo, so a package with two launcher
				// activities is inserted twice under the same id.
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				List<ResolveInfo> appLaunchList = context
						.getPackageManager().queryIntentActivities(
								mainIntent, 0);
				for (int i = 0; i < appLaunchList.size(); i++) {
					ResolveInfo resolveInfo = appLaunchList.get(i);
					TimingProfile info = new TimingProfile();
					String appPackage = resolveInfo.activityInfo.packageName;
					resolveInfo.activityInfo.loadLabel(
							context.getPackageManager()).toString();
					String name;
					try {
						name = resolveInfo.activityInfo.loadLabel(
								context.getPackageManager()).toString();
					} catch (Exception e) {
						name = resolveInfo.activityInfo.packageName;
					}
					Bitmap iconBitmap = BitmapUtils.drawableToBitmap(resolveInfo.activityInfo
							.loadIcon(context.getPackageManager()));
					// A missing bitmap and a failed Base64 conversion both store an empty icon
					// string, so the icon passed to insertApp is never null.
					if (iconBitmap != null) {
						String icon = BitmapUtils.bitmapToBase64(iconBitmap);
						if (icon != null) {
							info.setIcon(icon);
						} else {
							info.setIcon("");
						}
					} else {
						info.setIcon("");
					}
					
					info.setId(appPackage);
					info.setName(name);
					if(!isSystemPackage(resolveInfo)){


						info.setInterval(0);
						if(!"".equals(defaultVal) && defaultVal!=null){
							// A non-numeric preference value makes Integer.valueOf throw; the
							// outer catch then ends the scan and loadApps returns false, after any
							// rows already inserted.
							switch(Integer.valueOf(defaultVal)){
							case 0:
								info.setLockMode(0);
								break;

							case 1:
								info.setLockMode(1);
								break;
							}
						}else
						info.setLockMode(0);
					}else{

						// Unlike other entries, a system entry may have its id replaced before
						// insertion, so the stored id can differ from appPackage.
						List<String> phones = 
								getPhonePackages(context,appPackage);
						// System entries whose package contains "android.phone" take the first
						// dialer package as their id, if there is a dialer.
						if (phones != null && !phones.isEmpty()) {
							info.setId(phones
									.get(0));
						}
						if(!"".equals(defaultVal) && defaultVal!=null){
							switch(Integer.valueOf(defaultVal)){
							case 0:
								info.setLockMode(0);
								break;

							case 1:
								info.setLockMode(1);
								break;
							}
						}else
							info.setLockMode(0);
						info.setInterval(0);
					}
					// Every scanned row is marked disabled, while the single-package path below
					// marks its row enabled; the enabled flag itself is not among the values
					// passed to insertApp.
					info.setRepeatDays(null);
					info.setEnabled(false);
					info.setEndTime(0);
					packages.add(info);
					appDb.insertApp(context, info.getId(), info.getName(), info.getIcon(), null,	info.getLockMode(), 0, info.getInterval(), 0);
				}
				Log.d("countA", " " + packages.size());

				appDb.deleteAppCalendarOfInstalledApps();
			}else{
				// Throws NameNotFoundException for an unknown package, which the outer catch turns
				// into a false result.
				ApplicationInfo appInfo=context.getPackageManager().getApplicationInfo(packageName, 0);
				TimingProfile newApp = new TimingProfile();
				String appPackage = appInfo.packageName;
				newApp.setRepeatDays(null);
				String name = context.getPackageManager().getApplicationLabel(appInfo).toString();
				Bitmap iconBitmap = BitmapUtils.drawableToBitmap(context.getPackageManager().getApplicationIcon(appInfo));
				if (iconBitmap != null) {
					String icon = BitmapUtils.bitmapToBase64(iconBitmap);
					if (icon != null) {
						newApp.setIcon(icon);
					} else {
						newApp.setIcon("");
					}
				} else {
					newApp.setIcon("");
				}
				newApp.setId(appPackage);
				newApp.setName(name);
				newApp.setInterval(0);
				if(!"".equals(defaultVal) && defaultVal!=null){
				switch(Integer.valueOf(defaultVal)){
				case 0:
					newApp.setLockMode(0);
					break;

				case 1:
					newApp.setLockMode(1);
					break;
				}
				}else
				newApp.setLockMode(0);
				newApp.setEndTime(0);
				newApp.setEnabled(true);
				appDb.insertApp(context, appPackage, name, newApp.getIcon(), null,	newApp.getLockMode(),0 , newApp.getInterval(), 0);
			}
			if(AnalyticsTracker.getInstance()!=null){
				AnalyticsTracker.getInstance().trackScreen("GA");
			}
			return true;
		} catch (Exception e) {
			ExceptionLogger.logException("GetApps", e);
		}
		return false;
	}
	/**
	 * Returns null when packageName does not contain "android.phone" or when the query throws. A
	 * null packageName skips that filter, so all dialer packages are returned; an empty list means
	 * no activity handles ACTION_DIAL.
	 */
	public List<String> getPhonePackages(Context context,String packageName) {
		try{
			if(packageName!=null){
				if(!packageName.contains("android.phone"))
					return null;
			}
			List<String> packageNames = new ArrayList<String>();
			Intent dialIntent = new Intent();
			dialIntent.setAction(Intent.ACTION_DIAL);
			PackageManager pm = context.getPackageManager();

			List<ResolveInfo> appList = pm.queryIntentActivities(dialIntent,0);
			for (int i = 0; i < appList.size(); i++) {
				// Entries come from each activity's application, so a package with two dial
				// activities appears twice.
				packageNames.add(appList.get(i).activityInfo.applicationInfo.packageName);
			}
			return packageNames;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
