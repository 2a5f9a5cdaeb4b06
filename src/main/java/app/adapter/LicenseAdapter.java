/*
 * Lists license records held in AppRecord objects whose fields carry license data. source holds
 * the start time in seconds, category the length in days, thumbnailUrl the end time in seconds,
 * version the multi-user count and packageName the license code. getView parses these, works out
 * whole days left, formats dates and digits by the LANGUAGE preference, and picks one of three
 * states from the days left. For the row at position 0 it also shows or hides buttons of the
 * current LicenseActivity, unless that activity is in inputMode.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.model.AppRecord;
import app.time.JalaliDate;
import app.time.TimeUtil;

import com.jalsafen.parentalcontrol.Activities.LicenseActivity;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class LicenseAdapter extends BaseAdapter {
    private Context context;
    private List<AppRecord> licenses;
    ArrayList<String> selectedItems;

    /**
     * Failures are logged, not thrown.
     */
    public LicenseAdapter(Context context, List<AppRecord> license) {
        try {
            this.context = context;
            this.licenses = license;
            selectedItems = new ArrayList<>();
        } catch (Exception ex) {
            ExceptionLogger.logException("LicenseListAdapter", ex);
        }

    }

    /**
     * Returns 0 when licenses is null.
     */
    public int getCount() {
        int count = 0;
        try {
            if (licenses != null)
                return licenses.size();
        } catch (Exception ex) {
            ExceptionLogger.logException("getCount license list adapter", ex);
        }
        return count;
    }

    /**
     * Returns null when licenses is null, or when the position is out of range, since that
     * exception is caught and logged.
     */
    public Object getItem(int position) {
        try {
            if (licenses != null)
                return licenses.get(position);
        } catch (Exception ex) {
            ExceptionLogger.logException(" getItem license list adapter", ex);
        }
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LicenseHolder holder = null;
        AppRecord licenseInfo = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            licenseInfo = licenses.get(position);

            // Inflated with no parent on every call, so convertView is never reused; the holder
            // set as its tag is not read back in this adapter.
            convertView = inflater.inflate(R.layout.list_license, null);
            holder = new LicenseHolder();
            holder.multiUserCountText = (TextView) convertView.findViewById(R.id.license_multiUserCount_textView);
            holder.licenseCodeText = (TextView) convertView.findViewById(R.id.licenseCode_textView);
            holder.remainingTimeText = (TextView) convertView.findViewById(R.id.license_remainingTime_textView);
            holder.startDateText = (TextView) convertView.findViewById(R.id.license_startDate_textView);
            holder.endDateText = (TextView) convertView.findViewById(R.id.license_endDate_textView);
            holder.remainingBoldText = (TextView) convertView.findViewById(R.id.license_remaning_bold_textView);
            holder.certificateIcon = (ImageView) convertView.findViewById(R.id.license_icon_imageView);
            holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.license_background_relativeLayout);


            convertView.setTag(holder);

            // A field that is not a number throws NumberFormatException. The catch at the end logs
            // it and returns the row with only what was set before the failure.
            long licenseStartTimeSecond = Long.parseLong(licenseInfo.getSource());
            long licenseDays = Long.parseLong(licenseInfo.getCategory());
            long licenseEndTimeSecond = Long.parseLong(licenseInfo.getThumbnailUrl());
            String licenseMultiCount = licenseInfo.getVersion();

            // remainingDays stays 0 unless the end lies in the future, so it is never negative.
            long remainingDays = 0;
            long currentTime = TimeUtil.TimeFormat.getUnixTimeSeconds();
            long remainingTime = licenseEndTimeSecond - currentTime;
            if (currentTime < licenseEndTimeSecond) {
                // Integer division rounds down at each step: 200000 seconds left gives 200000/3600
                // = 55 hours, then 55/24 = 2 days.
                remainingDays = remainingTime / 3600 / 24;
                // A count larger than the license length is treated as expired: a 30-day license
                // whose end is 40 days away shows 0.
                if (remainingDays > licenseDays)
                    remainingDays = 0;
            }
            String startDate_string = TimeUtil.TimeFormat.formatDateFromSeconds(licenseStartTimeSecond);
            String endDate_string = TimeUtil.TimeFormat.formatDateFromSeconds(licenseEndTimeSecond);
            String remainingDaysText;
            // Value 1 keeps Latin digits and the date text as formatDateFromSeconds returns it.
            // Any other value switches to Persian digits and to dates rebuilt with JalaliDate.
            if (PrefsHelper.getInt(context, "PARENTALCONTROL", "LANGUAGE") == 1) {
                licenseMultiCount = ParentalUtils.toEnglishDigits(String.valueOf(licenseMultiCount));
                remainingDaysText = ParentalUtils.toEnglishDigits(String.valueOf(remainingDays));
            } else {
                licenseMultiCount = ParentalUtils.toPersianDigits(String.valueOf(licenseMultiCount));
                remainingDaysText = ParentalUtils.toPersianDigits(String.valueOf(remainingDays));
                // The formatted date must split on "/" into three numbers, which go to JalaliDate
                // in that order; fewer parts throw and are caught below.
                String[] startDateArray = TimeUtil.TimeFormat.formatDateFromSeconds(licenseStartTimeSecond).split("/");
                JalaliDate startDate = new JalaliDate(Integer.valueOf(startDateArray[0]), Integer.valueOf(startDateArray[1]), Integer.valueOf(startDateArray[2]));
                startDate_string = ParentalUtils.toPersianDigits(startDate.toDateString());

                String[] inputArray = TimeUtil.TimeFormat.formatDateFromSeconds(licenseEndTimeSecond).split("/");
                JalaliDate inputDate = new JalaliDate(Integer.valueOf(inputArray[0]), Integer.valueOf(inputArray[1]), Integer.valueOf(inputArray[2]));
                endDate_string = ParentalUtils.toPersianDigits(inputDate.toDateString());
            }

            holder.licenseCodeText.setText(licenseInfo.getPackageName());
            holder.multiUserCountText.setText(ParentalUtils.getLocalizedString(context, R.string.multiUsers, licenseMultiCount));
            holder.startDateText.setText(startDate_string);
            holder.endDateText.setText(endDate_string);
            holder.remainingTimeText.setText(ParentalUtils.getLocalizedString(context, R.string.time_remaining, String.valueOf(remainingDaysText)));
            holder.remainingBoldText.setText(String.valueOf(remainingDaysText));

            LicenseActivity licenseActivity = LicenseActivity.getCurrent();
            // Because remainingDays is never negative, each row lands in exactly one tier: 11 or
            // more days is success, 1 to 10 is warning, and 0 is expired.
            if (remainingDays > 10) {
                holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.backgrond_success_transparent));

                // Only the first row drives the activity's buttons, and only when the activity
                // exists and is not in inputMode.
                if (position == 0 && licenseActivity != null && !licenseActivity.inputMode) {
                    licenseActivity.buyLicense.setVisibility(View.GONE);
                    licenseActivity.activationlayout.setVisibility(View.GONE);
                }
                holder.certificateIcon.setBackgroundResource(R.drawable.ic_certificate_success);

            } else if (remainingDays <= 10 && remainingDays > 0) { //warning

                holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.backgrond_warning_transparent));
                if (position == 0 && licenseActivity != null && !licenseActivity.inputMode)
                    licenseActivity.buttonlayout.setVisibility(View.GONE);

                holder.certificateIcon.setBackgroundResource(R.drawable.ic_certificate_warning);

            } else if (remainingDays == 0) { //danger
                if (position == 0 && licenseActivity != null && !licenseActivity.inputMode) {
                    licenseActivity.buttonlayout.setVisibility(View.VISIBLE);
                    licenseActivity.buyLicense.setVisibility(View.VISIBLE);
                }
                holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.backgrond_danger_transparent));
                holder.certificateIcon.setBackgroundResource(R.drawable.ic_certificate_expired);
                // Replaces the remaining-time text set earlier with the expired message.
                holder.remainingTimeText.setText(ParentalUtils.getLocalizedString(context, R.string.license_expired_list));
            }

        } catch (Exception ex) {
            ExceptionLogger.logException("getViewLicenseList adapter", ex);
        }
        return convertView;
    }

    /**
     * Holds the views of one license row.
     */
    public class LicenseHolder {
        TextView licenseCodeText;
        TextView remainingTimeText;
        TextView startDateText;
        TextView endDateText;
        TextView remainingBoldText;
        TextView multiUserCountText;
        ImageView certificateIcon;

        RelativeLayout backgroundLayout;

    }


}
