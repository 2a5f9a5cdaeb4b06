/*
 * Shows admin messages in a list, one freshly inflated row per message, with title, body, a date
 * and time derived from the message id, and a background chosen by its flags. The message data is
 * read from an AppInfo list whose fields are reused for it. The constructor opens a
 * ParentalDatabaseHelper and wraps it in an AppDataAccess, which each row's remove icon hands to a
 * confirmation dialog shown on the ContactUsActivity instance. Errors inside each method are
 * logged through ExceptionLogger rather than thrown.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.AppInfo;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.time.JalaliDate;
import app.time.TimeUtil;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Activities.ContactUsActivity;
import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list passed in is kept by reference; count and item lookups read it directly and treat null
 * as empty.
 */
public class AdminMessageAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> messages;
    private ParentalDatabaseHelper dbHelper;
    private AppDataAccess messageRepository;
    ArrayList<String> selectedIds;

    /**
     * If any step throws, the exception is logged and the fields after it stay null, so a failed
     * database helper leaves messageRepository null for the dialogs.
     */
    public AdminMessageAdapter(Context context, List<AppInfo> messages) {
        try {
            this.context = context;
            this.messages = messages;
            selectedIds = new ArrayList<>();
            dbHelper = new ParentalDatabaseHelper(context);
            messageRepository = new AppDataAccess(dbHelper, context);
        } catch (Exception ex) {
            ExceptionLogger.logException("AdminMessageAdapter", ex);
        }
    }

    @Override
    public int getCount() {
        try {
            return messages != null ? messages.size() : 0;
        } catch (Exception ex) {
            ExceptionLogger.logException("getCount admin message adapter", ex);
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return messages != null ? messages.get(position) : null;
        } catch (Exception ex) {
            ExceptionLogger.logException(" getItem admin message adapter", ex);
            return null;
        }
    }

    /**
     * Every row reports id 0, so callers cannot tell rows apart by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MessageViewHolder {
        TextView titleView;
        TextView dateView;
        TextView timeView;
        TextView messageView;
        ImageView removeView;
        RelativeLayout backgroundLayout;
    }

    /**
     * Inflates a new row on each call instead of reusing convertView, then fills it from the
     * message at position. If reading the message throws before inflation, the passed convertView
     * is returned unchanged; a later failure returns the inflated row only partly filled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageViewHolder holder;
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);


            AppInfo message = messages.get(position);
            convertView = layoutInflater.inflate(R.layout.list_admin_message, null);
            holder = new MessageViewHolder();
            holder.titleView = convertView.findViewById(R.id.titleMessage_textView);
            holder.dateView = convertView.findViewById(R.id.date_textView);
            holder.timeView = convertView.findViewById(R.id.time_textView);
            holder.messageView = convertView.findViewById(R.id.textMessage_textView);
            holder.removeView = convertView.findViewById(R.id.remove_imageView);
            holder.backgroundLayout = convertView.findViewById(R.id.backAdminMessage_relativeLayout);
            convertView.setTag(holder);

            // AppInfo fields carry message data here: package name is the title, activity name the
            // body, id a Unix timestamp and flags the background kind.
            final String title = message.getPackageName();
            String image = message.getTitle();
            final String body = message.getActivityName();
            String id = message.getId();
            int backgroundType = message.getFlags();
            holder.titleView.setText(title);

            String timeText = "";
            String dateText = "";
            // A non-numeric id throws here, so date, time, body and background stay as the layout
            // defines them.
            long time = Long.parseLong(id);
            // timestamps longer than 10 digits are in milliseconds
            if (id.length() > 10) {
                // Example: id 1700000000123 has 13 digits, so time becomes 1700000000; a 10-digit
                // id is used as is.
                time = time / 1000;
            }
            dateText = TimeUtil.TimeFormat.formatDateFromSeconds(time);
            timeText = TimeUtil.TimeFormat.formatClock(time, true);

            String lang = "fa";
            Locale current = Locale.getDefault();
            lang = current.getDisplayLanguage().toString();
            // Language 1 keeps the date and time formatted above; any other value re-splits the
            // formatted date on '/' into three integers for JalaliDate and turns both strings into
            // Persian digits.
            int language = PrefsHelper.getInt(context, "PARENTALCONTROL", "LANGUAGE");
            String[] dateParts;
            if (!(language == 1)) {
                dateParts = TimeUtil.TimeFormat.formatDateFromSeconds(time).split("/");
                // Needs the formatted date to have at least three numeric slash-separated parts;
                // otherwise parsing throws and is logged, leaving the layout's date text.
                JalaliDate jalaliDate = new JalaliDate(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]), Integer.valueOf(dateParts[2]));
                dateText = ParentalUtils.toPersianDigits(jalaliDate.toDateString());
                timeText = ParentalUtils.toPersianDigits(TimeUtil.TimeFormat.formatClock(time, true));
            }
            holder.dateView.setText(dateText);
            holder.timeView.setText(timeText);
            holder.messageView.setText(body);

            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The message body and title travel in their own bundle and are merged
                        // last with putAll, so they replace any earlier entry under the same key.
                        Bundle replaceBundle = new Bundle();
                        replaceBundle.putString(AppConstants.textMessageKey, body);
                        replaceBundle.putString(AppConstants.titleMessageKey, title);

                        Bundle bundle = new Bundle();
                        bundle.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(context, R.string.cancel));
                        bundle.putString(AppConstants.titleKey, ParentalUtils.getLocalizedString(context, R.string.confirm));
                        bundle.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(context, R.string.delete_message));
                        bundle.putString(AppConstants.secondBtnTxtKey, ParentalUtils.getLocalizedString(context, R.string.ok_btn));
                        bundle.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                        bundle.putInt(AppConstants.iconKey, R.drawable.ic_remove_time);
                        // Work type 5 is passed for the dialog to act on; both the close and
                        // second buttons are set visible.
                        bundle.putInt(AppConstants.typeWorkKey, 5);
                        bundle.putBoolean(AppConstants.visibleCloseBtnKey, true);
                        bundle.putBoolean(AppConstants.visibleSecondBtnKey, true);
                        bundle.putAll(replaceBundle);
                        // The dialog is shown on ContactUsActivity.getInstance() rather than on
                        // this adapter's context, and receives messageRepository, which is null if
                        // the constructor failed.
                        DialogHelper.showAlertDialog(ContactUsActivity.getInstance(), bundle, messageRepository);
                    } catch (Exception ex) {
                        ExceptionLogger.logException("", ex);
                    }
                }
            });

            // Flags 0 gives the warning background and 1 the plain list background; any other
            // value keeps the layout's default.
            switch (backgroundType) {
                case 0:
                    holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.backgrond_warning_transparent));
                    break;
                case 1:
                    holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_transparent_list));
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("getViewAdmin message adapter", ex);
        }
        return convertView;
    }
}
