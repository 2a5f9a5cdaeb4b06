/*
 * Shows call-log rows in a RecyclerView and runs a multi-select mode whose state lives on the
 * SmsAndCallLogsActivity instance. onBindViewHolder formats each item's date, duration and number
 * for the current language, picks an icon from the call type, and shows or hides the delete
 * overlay from the item's folder flag. A long press starts selection mode and selects the pressed
 * row. Later taps toggle rows and keep the activity's selectedCallCount, selectedCalls and count
 * label in step. Deselecting the last row leaves selection mode. The folder string acts as the
 * selection flag, and any value other than "0" counts as selected.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;
import app.time.JalaliDate;
import app.time.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;
import com.jalsafen.parentalcontrol.R;

import java.util.List;

/**
 * Each row is backed by one CallLogItem. Selection changes are written into that item and into
 * shared fields on the activity, not kept in the adapter.
 */
public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {
    public Context context;
    public List<CallLogItem> items;
    ParentalDatabaseHelper dbHelper;
    AppDataAccess repository;
    SmsAndCallLogsActivity activity;

    public CallLogAdapter(Context context, List<CallLogItem> callLogItems) {
        this.context = context;
        // The activity is read once here. The click handlers dereference it, so
        // SmsAndCallLogsActivity must already exist when the adapter is built.
        activity = SmsAndCallLogsActivity.getInstance();
        if (callLogItems != null)
            this.items = callLogItems;
        dbHelper = new ParentalDatabaseHelper(context);
        repository = new AppDataAccess(dbHelper, context);

    }

    /**
     * In selection mode, a tap toggles the row. Folder "0" means not selected and "1" means
     * selected; the activity's count and selectedCalls list change with it.
     */
    private void onItemClick(CallLogItem callLogItem, CallLogViewHolder holder, View view) {
        // Outside selection mode a plain tap does nothing. Only a long press starts selecting.
        if (activity.callSelectionMode) {
            if (callLogItem.getFolder().equals("0")) {
                holder.deleteUi.setVisibility(View.VISIBLE);
                callLogItem.setFolder("1");
                activity.selectedCallCount += 1;
                // The count label uses Persian digits when the context is Persian, so it matches
                // the rest of the row text.
                if (ParentalUtils.isPersian(context))
                    activity.selectedCountTextView.setText(String.valueOf(ParentalUtils.toPersianDigits(String.valueOf(activity.selectedCallCount))));
                else
                    activity.selectedCountTextView.setText(String.valueOf(activity.selectedCallCount));
                activity.selectedCalls.add(callLogItem);
            } else {
                holder.deleteUi.setVisibility(View.GONE);
                callLogItem.setFolder("0");
                // The guard keeps the count from going below zero. The item is only removed from
                // selectedCalls when the count was positive.
                if (activity.selectedCallCount > 0) {
                    activity.selectedCallCount -= 1;
                    if (ParentalUtils.isPersian(context))
                        activity.selectedCountTextView.setText(String.valueOf(ParentalUtils.toPersianDigits(String.valueOf(activity.selectedCallCount))));
                    else
                        activity.selectedCountTextView.setText(String.valueOf(activity.selectedCallCount));
                    activity.selectedCalls.remove(callLogItem);
                }

                // When the count reaches zero, the flag goes false and the label and delete icon
                // are hidden, so the next long press starts a fresh selection.
                if (activity.selectedCallCount == 0) {
                    activity.callSelectionMode = false;
                    activity.selectedCountTextView.setVisibility(View.GONE);
                    activity.deleteImageView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * The long press only acts when selection mode is off. Inside selection mode rows are toggled
     * by taps instead.
     */
    private boolean onItemLongClick(CallLogViewHolder holder, CallLogItem callLogItem, View view) {
        if (!activity.callSelectionMode) {
            activity.callSelectionMode = true;
            holder.deleteUi.setVisibility(View.VISIBLE);
            // The overlay background is drawn at alpha 128 of 255, which is half opacity.
            // onBindViewHolder applies the same value when a selected row is rebound.
            holder.deleteUi.getBackground().setAlpha(128);
            callLogItem.setFolder("1");
            activity.selectedCallCount += 1;
            activity.selectedCalls.add(callLogItem);
            activity.selectedCountTextView.setVisibility(View.VISIBLE);
            if (ParentalUtils.isPersian(context))
                activity.selectedCountTextView.setText(String.valueOf(ParentalUtils.toPersianDigits(String.valueOf(activity.selectedCallCount))));
            else
                activity.selectedCountTextView.setText(String.valueOf(activity.selectedCallCount));
            activity.deleteImageView.setVisibility(View.VISIBLE);
        }
        // Returning true consumes the long press, so the row's click listener does not also fire
        // and toggle the row straight back.
        return true;
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.child_call_log_recycler_view_item, viewGroup, false);
        return new CallLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, final int position) {
        try {
            CallLogItem callLogItem = items.get(position);
            String phoneNumber = callLogItem.getNumber();
            // compact date string: yyyyMMddHHmm
            String date = TimeUtil.TimeFormat.formatCompactDateTime(Long.parseLong(callLogItem.getDate()) / 1000);
            // Fixed offsets split the 12-character string. For example, 202403051430 gives year
            // 2024, month 03, day 05, hour 14 and minute 30.
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);
            String hour = date.substring(8, 10);
            String minute = date.substring(10, 12);

            // For example, 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as 1:2:5 without
            // zero padding.
            long callDuration = Long.parseLong(callLogItem.getDuration());
            long durationSeconds = callDuration % 60;
            long durationMinutes = (callDuration / 60) % 60;
            long durationHours = (callDuration / 60) / 60;
            if (ParentalUtils.isPersian(context)) {
                // A JalaliDate is built from the year, month and day fields, and its formatted
                // text is used in place of the year/month/day string.
                JalaliDate jalaliDate = new JalaliDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                // The whole label goes through toPersianDigits, so the date digits, time digits
                // and duration digits are all shown in Persian form.
                holder.dateText.setText(ParentalUtils.toPersianDigits("تاریخ : " + jalaliDate.getFormattedDate() + " ، " + hour + ":" + minute));
                holder.durationText.setText(ParentalUtils.toPersianDigits("مدت تماس : " + durationHours + ":" + durationMinutes + ":" + durationSeconds));
                String number = ParentalUtils.toPersianDigits(phoneNumber);
                holder.phoneNumberText.setText(String.format("شماره : %s", number));

            } else {
                // The English date keeps the zero-padded parts of the compact string, so the
                // example above shows as Date : 2024/03/05 , 14:30.
                holder.dateText.setText(String.format("Date : %s/%s/%s , %s:%s", year, month, day, hour, minute));
                holder.durationText.setText(String.format("Duration : %d:%d:%d", durationHours, durationMinutes, durationSeconds));
                holder.phoneNumberText.setText(String.format("Number : %s", phoneNumber));

            }

            // Type 0 gets the sender icon and type 1 the receiver icon. Any other value falls to
            // the missed-call icon.
            int callTypeCode = callLogItem.getType();
            switch (callTypeCode) {
                case 0:
                    Drawable senderIcon = AppCompatResources.getDrawable(context, R.drawable.ic_phone_sender);
                    holder.contactImage.setImageDrawable(senderIcon);
                    break;
                case 1:
                    Drawable receiverIcon = AppCompatResources.getDrawable(context, R.drawable.ic_phone_receiver);
                    holder.contactImage.setImageDrawable(receiverIcon);
                    break;
                default:
                    Drawable missedCallIcon = AppCompatResources.getDrawable(context, R.drawable.ic_missed_call);
                    holder.contactImage.setImageDrawable(missedCallIcon);
                    break;
            }

            // Both branches set visibility because holders are recycled. Without the GONE branch,
            // a reused view would keep the overlay of a row that was selected earlier.
            if (callLogItem.getFolder().equals("0")) {
                holder.deleteUi.setVisibility(View.GONE);
            } else {
                holder.deleteUi.setVisibility(View.VISIBLE);
                holder.deleteUi.getBackground().setAlpha(128);
            }


            // The listeners are set again on every bind. This makes them capture this position's
            // item and holder rather than the ones from an earlier use of the view.
            holder.rootLayout.setOnClickListener(view -> onItemClick(callLogItem, holder, view));
            holder.rootLayout.setOnLongClickListener(view -> onItemLongClick(holder, callLogItem, view));
        } catch (Exception e) {
            // A parse or format failure is only logged. The row then keeps whatever the recycled
            // holder showed before.
            ExceptionLogger.logException("ParentalCallLogAdapter", e);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder caches the row's views once. deleteUi is the overlay that marks a selected row.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {
        TextView phoneNumberText, durationText, dateText;
        ConstraintLayout rootLayout;
        CircleImageView contactImage;
        View deleteUi;

        public CallLogViewHolder(View view) {
            super(view);

            phoneNumberText = view.findViewById(R.id.phone_number_text_view);
            dateText = view.findViewById(R.id.callDateTv);
            durationText = view.findViewById(R.id.durationTv);
            rootLayout = view.findViewById(R.id.root_layout);
            contactImage=view.findViewById(R.id.contact_image_view);
            deleteUi=view.findViewById(R.id.delete_ui);
        }
    }
}
