/*
 * Builds a list adapter that shows per-app foreground usage for a given set of packages. The
 * constructor queries the usage stats service once, over a window chosen by diffDays. It keeps
 * only the listed packages whose formatted usage is not zero, merges repeated records per package,
 * records each package's label, then sorts. setSortMode re-sorts the same list with one of three
 * comparators and notifies the list. getView renders each entry's label, icon, last-used time and
 * total foreground time, padding both times and switching digits and font by a stored language
 * preference.
 */
package app.adapter;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.R;

import app.constants.BitmapUtils;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.time.JalaliDate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UsageStatsAdapter extends BaseAdapter {

    /**
     * Package name to display label, filled in the constructor and handed by reference to
     * nameComparator; each package that reaches usageStats had its label stored first.
     */
    private final ArrayMap<String, String> packageLabels = new ArrayMap<String, String>();
    private LayoutInflater inflater;
    /**
     * Filled once in the constructor; later calls only reorder it in place.
     */
    private ArrayList<UsageStats> usageStats = new ArrayList<UsageStats>();
    /**
     * 0 sorts by total foreground time, 1 by last use, 2 by label; the initial 0 means the
     * constructor's first sort is by total time.
     */
    private int sortMode = 0;
    private LastUsedComparator lastUsedComparator = new LastUsedComparator();
    private TotalTimeComparator totalTimeComparator = new TotalTimeComparator();
    Context context;
    /**
     * Created only after all labels are gathered; stays null if the constructor returns early or
     * fails before that point.
     */
    private PackageNameComparator nameComparator;

    /**
     * diffDays picks the query window: 0 is today since local midnight, 1 the last seven calendar
     * days counting today, 2 the last thirty days and 3 the last twelve months. Any other value
     * puts the start at or after the end, a zero-length window. Failures are logged, not thrown,
     * leaving the list with whatever was collected.
     */
    public UsageStatsAdapter(Context context, List<String> apps, int diffDays) {
        try {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            // Initialize the stats and package labels

            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // queryUsageStats can return several records for one package across interval buckets,
            // so records are merged here by package name.
            ArrayMap<String, UsageStats> map = new ArrayMap<String, UsageStats>();
            long startTime;
            long endTime = System.currentTimeMillis();
            if (diffDays == 0) {
                // day
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MILLISECOND, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
                startTime = c.getTimeInMillis();

            } else if (diffDays == 1) {
                // week
                Calendar c = Calendar.getInstance();
                // Six days back plus today gives a seven-day span; unlike the daily case, the
                // current time of day is kept.
                c.add(Calendar.DATE, -6);
                startTime = c.getTimeInMillis();
            } else if (diffDays == 2) {
                // month
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, -30);
                startTime = c.getTimeInMillis();
            } else if (diffDays == 3) {
                // year
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, -12);
                startTime = c.getTimeInMillis();
            } else {
                startTime = System.currentTimeMillis();
            }

            List<UsageStats> stats =
                    usageStatsManager
                            .queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                                    startTime,
                                    endTime);
            // A null result returns before sorting, so usageStats stays empty and nameComparator
            // stays null.
            if (stats == null) {
                return;
            }
            UsageStats item;
            final PackageManager pm = context.getPackageManager();
            long totalUsageTime;
            String appName;
            String totalUsageTimeString;
            ApplicationInfo ai;
            for (int i = 0, mapSize = stats.size(); i < mapSize; i++) {
                item = stats.get(i);
                try {
                    // formatElapsedTime gives "MM:SS" under an hour and "H:MM:SS" beyond, e.g.
                    // 3725 seconds gives "1:02:05".
                    totalUsageTime = item.getTotalTimeInForeground() / 1000;
                    totalUsageTimeString = DateUtils.formatElapsedTime(totalUsageTime).toString();
                    totalUsageTimeString = ParentalUtils.toEnglishDigits(totalUsageTimeString);
                    appName = item.getPackageName();
                    // Throws for a package that is not installed; the inner catch skips just that
                    // record and the loop goes on.
                    ai = pm.getApplicationInfo(appName, 0);
                    if (apps.contains(appName)) {
                        // The zero check applies to each record alone, so a package is kept if any
                        // one of its records shows at least a second of foreground time.
                        if (!totalUsageTimeString.equals("00:00") && !totalUsageTimeString.equals("00:00:00")) {
                            String label = ai.loadLabel(pm).toString();
                            packageLabels.put(item.getPackageName(), label);
                            final UsageStats existingStats =
                                    map.get(item.getPackageName());
                            if (existingStats == null) {
                                map.put(item.getPackageName(), item);
                            } else {
                                // UsageStats.add folds the later record into the first one kept,
                                // so that object's totals become the combined values.
                                existingStats.add(item);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // One entry per package, left in map order until sortItems runs.
            usageStats.addAll(map.values());

            nameComparator = new PackageNameComparator(packageLabels);
            sortItems();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A timestamp on the same calendar day as currentTime is shown as a US-locale time only; any
     * other day is shown as a US short date (M/d/yy). Dates containing "/" are split into those
     * parts, either converted to Jalali for Persian or re-joined with "20" prefixed
     * to the year part. For example, "3/7/24" becomes "3/7/2024".
     */
    public static final CharSequence formatTimestamp(long timestamp, long currentTime, int dateFormat, int timeFormat, Context context) {
        Calendar timestampCalendar = new GregorianCalendar();
        timestampCalendar.setTimeInMillis(timestamp);
        Date timestampDate = timestampCalendar.getTime();

        Calendar currentCalendar = new GregorianCalendar();
        currentCalendar.setTimeInMillis(currentTime);

        DateFormat dateTimeFormat;
        // Same day means equal year, month and day of month in the default time zone, so 23:59
        // yesterday and 00:01 today take the date branch.
        if (timestampCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && timestampCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                && timestampCalendar.get(Calendar.DATE) == currentCalendar.get(Calendar.DATE)) {
            dateTimeFormat = DateFormat.getTimeInstance(timeFormat, Locale.US);
        } else {
            dateTimeFormat = DateFormat.getDateInstance(dateFormat, Locale.US);
        }
        CharSequence timestampStr = dateTimeFormat.format(timestampDate);
        String lastUsageTime = timestampStr.toString();
        // In US format only the date branch yields slashes; a time such as "3:05 PM" skips this
        // block and is returned as formatted.
        if (timestampStr.toString().contains("/")) {
            lastUsageTime = ParentalUtils.toEnglishDigits(lastUsageTime);
            String dateDetail[] = lastUsageTime.split("/");
            // The parts go in as year 2000+yy, then month, then day, so "3/7/24" passes 2024, 3
            // and 7.
            if (ParentalUtils.isPersian(context)) {
                // The US short date is M/d/yy.
                JalaliDate jd = new JalaliDate(2000 + Integer.valueOf(dateDetail[2]), Integer.valueOf(dateDetail[0]), Integer.valueOf(dateDetail[1]));
                lastUsageTime = jd.getFormattedDate();
                lastUsageTime = ParentalUtils.toPersianDigits(lastUsageTime);
            } else {
                // Parsing each part as an integer drops any leading zero before the parts are
                // joined again.
                lastUsageTime = String.valueOf(Integer.valueOf(dateDetail[0])) + "/" + String.valueOf(Integer.valueOf(dateDetail[1])) + "/20" + String.valueOf(Integer.valueOf(dateDetail[2]));

            }
        }
        return lastUsageTime;
    }

    /**
     * Reorders in place and notifies the list every time; a sortMode outside 0 to 2 leaves the
     * order as it is but still notifies.
     */
    private void sortItems() {
        try {
            if (sortMode == 0) {
                Collections.sort(usageStats, totalTimeComparator);
            } else if (sortMode == 1) {
                Collections.sort(usageStats, lastUsedComparator);
            } else if (sortMode == 2) {
                Collections.sort(usageStats, nameComparator);
            }
            this.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the AM or PM marker for a Persian phrase when the Persian setting is on, otherwise
     * returns time unchanged. AM is checked first, so a string with both markers only has AM
     * replaced.
     */
    public String localizeAmPm(String time) {
        if (time.contains("AM")) {
            String times[] = time.split(" AM");
            if (times != null) {
                if (ParentalUtils.isPersian(context)) {

                    time = time.replace("AM", "قبل ظهر");
                }
                Log.d(">>>>AM", time);
            }
        } else if (time.contains("PM")) {
            String times[] = time.split(" PM");
            if (times != null) {
                Log.d(">>>>PM", "PM");
                if (ParentalUtils.isPersian(context)) {
                    time = time.replace("PM", "بعد از ظهر");
                }
            }
        }
        return time;
    }

    /**
     * A repeat of the current mode returns at once, with no re-sort and no notify.
     */
    public void setSortMode(int mode) {
        try {

            if (sortMode == mode) {
                return;
            }
            sortMode = mode;
            sortItems();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return usageStats.size();
    }

    @Override
    public Object getItem(int position) {
        return usageStats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // Rows are recycled: a fresh view caches its child views in a ViewHolder tag, and a
            // reused view reads them back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.usage_stats_list, null);
                holder = new ViewHolder();
                holder.iconView = convertView.findViewById(R.id.appIcon_imageView);
                holder.appNameView = convertView.findViewById(R.id.appName_textView);
                holder.lastUsedTimeView = convertView.findViewById(R.id.lastUsedTime_textView);
                holder.usingTimeView = convertView.findViewById(R.id.usingTime_textView);
                holder.lastTimeUsedView = convertView.findViewById(R.id.last_time_used);
                holder.usageTimeView = convertView.findViewById(R.id.usage_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UsageStats pkgStats = usageStats.get(position);
            if (pkgStats != null) {
                final PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(pkgStats.getPackageName(), 0);
                String appName = ai.loadLabel(pm).toString();
                holder.appNameView.setText(appName);
                Drawable iconDrawable = context.getPackageManager().getApplicationIcon(ai);
                Bitmap bm = BitmapUtils.drawableToBitmap(iconDrawable);
                // A null bitmap from the conversion falls back to the default launcher icon.
                if (bm == null) {
                    holder.iconView.setImageResource(R.mipmap.def_ic_launcher);
                } else {
                    holder.iconView.setImageBitmap(bm);
                }

                // Entries used today come back as a US short time like "3:05 PM"; other days come
                // back as a date without colons, which skips the padding below.
                String lastTimeString = ParentalUtils.toEnglishDigits(formatTimestamp(pkgStats.getLastTimeUsed(), System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT, context).toString());
                if (lastTimeString.contains(":")) {
                    String lastTimeStringParts[] = lastTimeString.split(":");
                    // Two parts are the hour and the minutes with marker: "3:05 PM" splits to "3"
                    // and "05 PM" and is rebuilt as "03:05 PM". Only one-character parts get a
                    // leading zero.
                    if (lastTimeStringParts.length == 2) {
                        String hour = lastTimeStringParts[0];
                        String minute = lastTimeStringParts[1];
                        if (hour == null) {
                            hour = "00";
                        } else if (hour.length() == 1) {
                            hour = "0" + hour;
                        }

                        if (minute == null) {
                            minute = "00";
                        } else if (minute.length() == 1) {
                            minute = "0" + minute;
                        }
                        lastTimeString = hour + ":" + minute;
                    } else if (lastTimeStringParts.length == 3) {
                        String hour = lastTimeStringParts[0];
                        String minute = lastTimeStringParts[1];
                        String second = lastTimeStringParts[2];
                        if (hour == null) {
                            hour = "00";
                        } else if (hour.length() == 1) {
                            hour = "0" + hour;
                        }

                        if (minute == null) {
                            minute = "00";
                        } else if (minute.length() == 1) {
                            minute = "0" + minute;
                        }

                        if (second == null) {
                            second = "00";
                        } else if (second.length() == 1) {
                            second = "0" + second;
                        }
                        lastTimeString = hour + ":" + minute + ":" + second;
                    }

                }


                // Runs after padding, so the AM or PM marker is still in the minute part and is
                // replaced there.
                lastTimeString = localizeAmPm(lastTimeString);

                // Uses the same elapsed-time formatting as the constructor's filter, on the merged
                // total.
                long totalUsageTime = pkgStats.getTotalTimeInForeground() / 1000;
                String usabeTime = DateUtils.formatElapsedTime(totalUsageTime).toString();
                usabeTime = ParentalUtils.toEnglishDigits(usabeTime);
                if (usabeTime.contains(":")) {
                    String usageTimeParts[] = usabeTime.split(":");
                    // Two parts are minutes and seconds, so a zero hour field is put in front:
                    // "05:07" becomes "00:05:07".
                    if (usageTimeParts.length == 2) {
                        String s = usageTimeParts[1];
                        String h = usageTimeParts[0];
                        if (s == null) {
                            s = "00";
                        } else if (s.length() == 1) {
                            s = "0" + s;
                        }

                        if (h == null) {
                            h = "00";
                        } else if (h.length() == 1) {
                            h = "0" + h;
                        }
                        h = "00:" + h + ":" + s;
                        usabeTime = h;
                    } else if (usageTimeParts.length == 3) {
                        String s = usageTimeParts[2];
                        String m = usageTimeParts[1];
                        String h = usageTimeParts[0];
                        if (s == null) {
                            s = "00";
                        } else if (s.length() == 1) {
                            s = "0" + s;
                        }

                        if (m == null) {
                            m = "00";
                        } else if (m.length() == 1) {
                            m = "0" + m;
                        }

                        if (h == null) {
                            h = "00";
                        } else if (h.length() == 1) {
                            h = "0" + h;
                        }
                        h = h + ":" + m + ":" + s;
                        usabeTime = h;
                    }

                }


                String lasttimeUsedLabel;
                String appusage_time;
                // A stored language value of 1 selects ASCII digits with the default font; any
                // other value selects Persian digits and sets the custom font asset on all five
                // text views.
                if (PrefsHelper.getInt(context, "PARENTALCONTROL", "LANGUAGE") == 1) {
                    lasttimeUsedLabel = ParentalUtils.toEnglishDigits(String.valueOf(lastTimeString));
                    appusage_time = ParentalUtils.toEnglishDigits(String.valueOf(usabeTime));
                } else {
                    lasttimeUsedLabel = ParentalUtils.toPersianDigits(String.valueOf(lastTimeString));
                    appusage_time = ParentalUtils.toPersianDigits(String.valueOf(usabeTime));

                    // The font is loaded from assets on every bind of a row in the non-English
                    // branch.
                    Typeface customFont = Typeface.createFromAsset(context.getAssets(), "iran_sans_mobile.ttf");
                    holder.lastTimeUsedView.setTypeface(customFont);
                    holder.usageTimeView.setTypeface(customFont);
                    holder.appNameView.setTypeface(customFont);
                    holder.lastUsedTimeView.setTypeface(customFont);
                    holder.usingTimeView.setTypeface(customFont);
                }


                // Captions are set on every bind, so a recycled row always shows the captions for
                // the current language.
                holder.lastUsedTimeView.setText(ParentalUtils.getLocalizedString(context, R.string.last_used_time));
                holder.usingTimeView.setText(ParentalUtils.getLocalizedString(context, R.string.using_time));
                holder.lastTimeUsedView.setText(lasttimeUsedLabel);
                holder.usageTimeView.setText(appusage_time);
            } else {
                // Only reached if the backing list holds a null entry at this position.
                Log.w("UsageStateList>>>>", "No usage stats info for package:" + position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds a row's child views in its tag so that recycled rows skip repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView appNameView;
        TextView lastUsedTimeView;
        TextView usingTimeView;
        TextView usageTimeView;
        TextView lastTimeUsedView;
    }

    /**
     * Operands are swapped, so the largest total foreground time comes first.
     */
    public static class TotalTimeComparator implements Comparator<UsageStats> {
        @Override
        public final int compare(UsageStats lhsStats, UsageStats rhsStats) {
            return Long.compare(rhsStats.getTotalTimeInForeground(), lhsStats.getTotalTimeInForeground());
        }
    }

    /**
     * Operands are swapped, so the most recently used package comes first.
     */
    public static class LastUsedComparator implements Comparator<UsageStats> {
        @Override
        public final int compare(UsageStats lhsStats, UsageStats rhsStats) {
            return Long.compare(rhsStats.getLastTimeUsed(), lhsStats.getLastTimeUsed());
        }
    }

    /**
     * Orders by display label from the shared map in case-sensitive String order; each compared
     * package must have a label in the map, since compareTo is called on the looked-up value.
     */
    public static class PackageNameComparator implements Comparator<UsageStats> {
        private Map<String, String> labelsByPackage;

        PackageNameComparator(Map<String, String> labelsByPackage) {
            this.labelsByPackage = labelsByPackage;
        }

        @Override
        public final int compare(UsageStats lhsStats, UsageStats rhsStats) {
            return labelsByPackage.get(lhsStats.getPackageName()).compareTo(
                    labelsByPackage.get(rhsStats.getPackageName()));
        }
    }
}
