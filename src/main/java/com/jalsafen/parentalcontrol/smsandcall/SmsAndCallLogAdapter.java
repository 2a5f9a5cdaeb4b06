/*
 * Lists SMS records as chat-style bubbles and lets the user pick several for deletion, keeping the
 * selection state in the SmsAndCallLogsActivity instance. getItemViewType chooses a sent or
 * received layout, and onBindViewHolder formats the date and wires the clicks. A long press enters
 * selection mode through startSelection, and later taps go through toggleSelection. Each record's
 * uploadStatus doubles as its selected flag ("1" selected, "0" not), and both handlers read and
 * write the activity's selection mode, count, selected list, count label and delete icon.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.ParentalUtils;
import app.logging.AppLog;
import app.time.JalaliDate;
import app.time.TimeUtil;

import com.jalsafen.parentalcontrol.R;

import java.util.List;

public class SmsAndCallLogAdapter extends RecyclerView.Adapter<SmsAndCallLogAdapter.SmsLogViewHolder> {
    List<SmsRecord> items;
    Context context;
    /**
     * Returned by getItemViewType; onCreateViewHolder inflates the right-side layout for any type
     * other than VIEW_TYPE_RECEIVED.
     */
    private final int VIEW_TYPE_RECEIVED = 1;
    private final int VIEW_TYPE_SENT = 2;
    SmsAndCallLogsActivity activity;


    public SmsAndCallLogAdapter(Context context, List<SmsRecord> items) {
        this.context = context;
        // The activity is fetched only here, so it must be available from getInstance when the
        // adapter is built; every click handler depends on it.
        activity = SmsAndCallLogsActivity.getInstance();
        // A null list leaves items unset; otherwise the caller's list is kept by reference, so
        // selection flags written to records show in the caller's objects.
        if (items != null) {
            this.items = items;
        }
    }

    @NonNull
    @Override
    public SmsLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_RECEIVED) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_sms_log_item_left, parent, false);
            return new SmsLogViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.single_sms_log_log_right, parent, false);
            return new SmsLogViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SmsLogViewHolder holder, int position) {
        try {
            SmsRecord item = items.get(position);
            // getDate holds milliseconds as text and is divided by 1000 before formatting. The
            // substrings below expect the result to start with yyyyMMddHHmm digits, which are
            // rebuilt as year/month/day , hour:minute.
            String date = TimeUtil.TimeFormat.formatCompactDateTime((Long.parseLong(item.getDate()) / 1000L));
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);

            String hour = date.substring(8, 10);
            String minute = date.substring(10, 12);

            date = year + "/" + month + "/" + day + " , " + hour + ":" + minute;
            // For Persian, the parsed year, month and day go through JalaliDate, and every digit,
            // including hour and minute, is then converted.
            if (ParentalUtils.isPersian(context)) {
                JalaliDate jalali = new JalaliDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                date = jalali.toDisplayDate() + " ، " + hour +":"+minute;
                date = ParentalUtils.toPersianDigits(date);
            }

            // The overlay is set again from the record's flag on every bind, so a recycled view
            // never keeps another record's selection look; alpha 128 is about half opacity.
            if (item.getUploadStatus().equals("0")) {
                holder.deleteOverlay.setVisibility(View.GONE);
            } else {
                holder.deleteOverlay.setVisibility(View.VISIBLE);
                holder.deleteOverlay.getBackground().setAlpha(128);
            }

            holder.phoneText.setText(item.getAddress());
            holder.bodyText.setText(item.getBody());
            holder.dateText.setText(date);
            holder.rootLayout.setOnClickListener((view) -> {
                toggleSelection(item, holder, view);
            });
            holder.rootLayout.setOnLongClickListener((view) -> {
                return startSelection(holder, item, view);
            });
        } catch (Exception e) {
            // Any failure, such as a non-numeric date or a too-short formatted string, is only
            // logged, and the row's views keep whatever they held before.
            AppLog.log(e.getMessage());
        }
    }


    /**
     * Acts only on the first long press outside selection mode: it marks and counts the item and
     * shows the count label and delete icon. It always returns true, so the long press is consumed
     * and no click follows it.
     */
    private boolean startSelection(SmsLogViewHolder holder, SmsRecord item, View view) {
        if (!activity.smsSelectionMode) {
            activity.smsSelectionMode = true;
            holder.deleteOverlay.setVisibility(View.VISIBLE);
            holder.deleteOverlay.getBackground().setAlpha(128);
            item.setUploadStatus("1");
            activity.selectedSmsCount++;
            activity.selectedMessages.add(item);

            activity.selectedCountTextView.setVisibility(View.VISIBLE);
            if (ParentalUtils.isPersian(context)) {
                activity.selectedCountTextView.setText(ParentalUtils.toPersianDigits(String.valueOf(activity.selectedSmsCount)));
            } else {
                activity.selectedCountTextView.setText(String.valueOf(activity.selectedSmsCount));
            }
            activity.deleteImageView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Taps are ignored outside selection mode. Selecting increments the count and adds the record.
     * Deselecting decrements only while the count is positive. Reaching zero ends selection mode
     * and hides the controls, so another long press is needed to start selecting again.
     */
    private void toggleSelection(SmsRecord item, SmsLogViewHolder holder, View view) {
        if (activity.smsSelectionMode) {
            if (item.getUploadStatus().equals("0")) {
                holder.deleteOverlay.setVisibility(View.VISIBLE);
                item.setUploadStatus("1");
                activity.selectedSmsCount++;
                if (ParentalUtils.isPersian(context)) {
                    activity.selectedCountTextView.setText(ParentalUtils.toPersianDigits(String.valueOf(activity.selectedSmsCount)));
                } else {
                    activity.selectedCountTextView.setText(String.valueOf(activity.selectedSmsCount));
                }
                activity.selectedMessages.add(item);
            } else {
                holder.deleteOverlay.setVisibility(View.GONE);
                item.setUploadStatus("0");
                if (activity.selectedSmsCount > 0) {
                    activity.selectedSmsCount--;
                    if (ParentalUtils.isPersian(context)) {
                        activity.selectedCountTextView.setText(ParentalUtils.toPersianDigits(String.valueOf(activity.selectedSmsCount)));
                    } else {
                        activity.selectedCountTextView.setText(String.valueOf(activity.selectedSmsCount));
                    }
                    activity.selectedMessages.remove(item);

                }
                if (activity.selectedSmsCount == 0) {
                    activity.smsSelectionMode = false;
                    activity.selectedCountTextView.setVisibility(View.GONE);
                    activity.deleteImageView.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SmsLogViewHolder extends RecyclerView.ViewHolder {
        TextView phoneText, bodyText, dateText;
        ConstraintLayout rootLayout;
        View deleteOverlay;

        public SmsLogViewHolder(@NonNull View itemView) {
            super(itemView);
            phoneText = itemView.findViewById(R.id.phone_number_text_view);
            bodyText = itemView.findViewById(R.id.last_body_text_view);
            dateText = itemView.findViewById(R.id.date_tv);
            rootLayout = itemView.findViewById(R.id.root_layout);
            deleteOverlay = itemView.findViewById(R.id.delete_ui);
        }
    }

    /**
     * Any type other than exactly "sent", null included, is treated as received.
     */
    @Override
    public int getItemViewType(int position) {
        SmsRecord item = items.get(position);
        if ("sent".equals(item.getType())) {
            return VIEW_TYPE_SENT;
        } else {
            return VIEW_TYPE_RECEIVED;
        }
    }
}
