/*
 * Binds a list of profiles to rows that show each profile's name, avatar, date period and an
 * on/off switch. Each row compares its stored start and end dates with today and colours itself by
 * the result: active, not started yet or over. A profile whose period is over is switched off
 * while its row is drawn. When MainActivity's delete mode is on, the rows show checkboxes that add
 * and remove profile ids in the activity's selectedProfileIds list, and the select-all box is kept
 * in step. Toggling the switch is handled by ProfileToggleListener, which reaches the database
 * through the static profileStore.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.constants.BitmapUtils;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.DeviceConfig;
import app.time.JalaliDate;

import com.jalsafen.parentalcontrol.Activities.MainActivity;
import com.jalsafen.parentalcontrol.Activities.ProfileInfo;
import com.jalsafen.parentalcontrol.Activities.ProfileTools;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.PurpleLabeledSwitch;
import com.jalsafen.parentalcontrol.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileListAdapter extends BaseAdapter {

    /**
     * Backing list for the rows. The constructor replaces it with the caller's list, so row
     * positions are indexes into that list.
     */
    public List<DeviceConfig> profiles=new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Static so that ProfileToggleListener and ApplyProfileSwitchTask can reach it without holding
     * the adapter. Each new adapter replaces it.
     */
    public static AppDataAccess profileStore;
    private ParentalDatabaseHelper database;
    Context context;
    /**
     * Any exception during setup is printed and swallowed, which leaves the fields that were not
     * yet set as they were.
     */
    public ProfileListAdapter(Context context,List<DeviceConfig> profileList) {
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.profiles = profileList;
            database = new ParentalDatabaseHelper(context);
            profileStore = new AppDataAccess(database, context);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Adds every listed profile's getProfileId() value to the activity's selection without duplicates;
     * assumes an active MainActivity exists, or it throws a NullPointerException.
     */
    public void selectAllProfiles(){
        MainActivity activity=MainActivity.getActiveInstance();
        for (DeviceConfig profile:profiles){
            if(!activity.selectedProfileIds.contains(profile.getProfileId())){
                activity.selectedProfileIds.add(profile.getProfileId());
            }
        }
    }
    @Override
    public int getCount() {
        return this.profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return this.profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // A new holder is made for each call. It is never stored as a view tag.
            final ViewHolder holder = new ViewHolder();
            final MainActivity activity=MainActivity.getActiveInstance();
         final DeviceConfig profile=this.profiles.get(position);
            // convertView is ignored and always re-inflated, so no recycled row carries state or
            // listeners from another profile.
            convertView=inflater.inflate(R.layout.users_list,null);
            holder.defaultAvatarView=convertView.findViewById(R.id.defualtUser_imageView);
            holder.selectCheckBox =convertView.findViewById(R.id.selectProfile_checkBox);
            holder.userNameView=convertView.findViewById(R.id.userName_textView);
            holder.userLayout=convertView.findViewById(R.id.user_linearLayout);
            holder.calendarIcon=convertView.findViewById(R.id.calandar_user_imageView);
            holder.timingView=convertView.findViewById(R.id.timing_textView);
            holder.editView=convertView.findViewById(R.id.edit_textView);
            holder.avatarView=convertView.findViewById(R.id.icon_imageView);
            holder.profileSwitch=convertView.findViewById(R.id.user_switch);
            // With no active MainActivity, the switch and the checkbox keep their layout defaults
            // and the delete-mode logic is skipped.
            if(activity!=null) {
                if (activity.deleteMode) {
                    holder.profileSwitch.setVisibility(View.GONE);
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
                    if (activity.selectedProfileIds.contains(profile.getProfileId())) {
                        holder.selectCheckBox.setChecked(true);
                    } else {
                        holder.selectCheckBox.setChecked(false);
                    }
                    holder.editView.setVisibility(View.INVISIBLE);
                    // In delete mode, binding each row hides the activity's delete button.
                    activity.deleteButton.setVisibility(View.GONE);
                } else {
                    holder.profileSwitch.setVisibility(View.VISIBLE);
                    holder.selectCheckBox.setVisibility(View.GONE);
                }
            }
            // getStartDate() and getEndDate() hold the period's start and end as "y/m/d" text;
            // both must be present or the row asks the user to set dates.
            if(profile.getStartDate()!=null && profile.getEndDate()!=null) {
                // Each date is split on "/" into year, month and day. A part that is not a number
                // makes Integer.valueOf throw, and the exception is caught at the end of getView.
                String[] startDateArray = profile.getStartDate().split("/");
                String[] endDateArray = profile.getEndDate().split("/");
                // In Persian mode, the y/m/d parts are taken as a JalaliDate, formatted with
                // toDateString, and converted to Persian digits before being placed in the
                // timestamp string.
                if (ParentalUtils.isPersian(context)) {
                    String startDate = ParentalUtils.toPersianDigits(new JalaliDate(Integer.valueOf(startDateArray[0]), Integer.valueOf(startDateArray[1]), Integer.valueOf(startDateArray[2])).toDateString());
                    String endDate = ParentalUtils.toPersianDigits(new JalaliDate(Integer.valueOf(endDateArray[0]), Integer.valueOf(endDateArray[1]), Integer.valueOf(endDateArray[2])).toDateString());
                    holder.timingView.setText(context.getResources().getString(R.string.timestamp, startDate, endDate));
                } else {
                    holder.timingView.setText(context.getResources().getString(R.string.timestamp, profile.getStartDate(), profile.getEndDate()));
                }
            }
            else {
                holder.timingView.setText(ParentalUtils.getLocalizedString(context,R.string.set_start_end_date_profile));
            }
            // Today at midnight, in seconds; the stored 1-based months are made 0-based for Calendar.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            Date date = new Date();
            String[] strDate= dateFormat.format(date).split("/");
            Calendar startTime = Calendar.getInstance();
            // For example, a formatted month of 3 becomes Calendar index 2. set() leaves the
            // current milliseconds in place, and the division by 1000 below drops them, so the
            // value is whole seconds at midnight.
            startTime.set(Integer.valueOf(strDate[0]), Integer.valueOf(strDate[1]) - 1, Integer.valueOf(strDate[2]), 0, 0, 0);
            long now=startTime.getTimeInMillis() / 1000;
            if(this.profiles!=null && this.profiles.size()>0) {
                String timeStampStart=profile.getStartDate();
                String timeStampEnd=profile.getEndDate();
                if(timeStampStart!=null&&timeStampEnd!=null) {
                    String[] dateStart=timeStampStart.split("/");
                    long timeStampStartMillis = 0;
                    long timeStampEndMillis = 0;

                    Calendar startStampTime = Calendar.getInstance();
                    startStampTime.set(Integer.valueOf(dateStart[0]), Integer.valueOf(dateStart[1]) - 1, Integer.valueOf(dateStart[2]), 0, 0, 0);
                    timeStampStartMillis = startStampTime.getTimeInMillis() / 1000;
                    String[] dateEnd=timeStampEnd.split("/");
                    Calendar endStampTime = Calendar.getInstance();
                    endStampTime.set(Integer.valueOf(dateEnd[0]), Integer.valueOf(dateEnd[1]) - 1, Integer.valueOf(dateEnd[2]), 0, 0, 0);
                    timeStampEndMillis = endStampTime.getTimeInMillis() / 1000;
                    // Both ends are inclusive: when the end date is today, its midnight equals now
                    // and the profile still counts as inside its period.
                    if (timeStampStartMillis <= now && now <= timeStampEndMillis) {
                        if (profile.isActive()) {
                            holder.timingView.setTextColor(context.getResources().getColor(R.color.toggleOnColor));
                            holder.userLayout.setBackgroundResource(R.drawable.backgrond_success_transparent);
                        } else {
                            holder.userLayout.setBackgroundResource(R.drawable.background_transparent_list);
                        }
                    } else if (timeStampStartMillis > now && now < timeStampEndMillis) {
                        // period has not started yet
                        holder.timingView.setTextColor(context.getResources().getColor(R.color.p_header3));
                        holder.userLayout.setBackgroundResource(R.drawable.background_transparent_list);
                    } else {
                        // period is over: the profile gets switched off
                        holder.timingView.setTextColor(context.getResources().getColor(R.color.p_header3));
                        // Drawing an ended row has side effects. It resets the failure count,
                        // passes this profile's id to changeProfileState and clears the in-memory
                        // active flag, so the switch set below shows off. This runs again each
                        // time the row is drawn.
                        ParentalUtils.failureCount=0;
                        profileStore.changeProfileState(profile.getProfileId());
                        profile.setActive(false);
                        holder.userLayout.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    }
                }
            }
            holder.userNameView.setText(profile.getName());
            // A null bitmap shows the default avatar instead.
            Bitmap avatarBitmap = BitmapUtils.loadAvatar(profile.getAvatar());
            if (avatarBitmap == null) {
                holder.avatarView.setVisibility(View.INVISIBLE);
                holder.defaultAvatarView.setVisibility(View.VISIBLE);
            } else {
                holder.avatarView.setImageBitmap(avatarBitmap);
                holder.defaultAvatarView.setVisibility(View.INVISIBLE);
            }
            // Active profiles get the switch on, the calendar icon and the on colour. All other
            // profiles get the switch off and the gray colour.
            if(profile.isActive()) {
                holder.profileSwitch.setOn(profile.isActive());
                holder.calendarIcon.setVisibility(View.VISIBLE);
                holder.profileSwitch.setColorOn(context.getResources().getColor(R.color.avatar4));
            }else {
                holder.profileSwitch.setOn(false);
                holder.calendarIcon.setVisibility(View.INVISIBLE);
                holder.profileSwitch.setColorOn(context.getResources().getColor(R.color.hBtnGray));
            }

            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen profile goes to ProfileInfo through the static
                    // ParentalUtils.dataStore rather than the intent. FLAG_ACTIVITY_NEW_TASK lets
                    // the start work when context is not an Activity.
                    ParentalUtils.dataStore = profile;
                    Intent intent = new Intent(context, ProfileInfo.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // The listener is attached after the box's initial state is set above, so binding the
            // row does not change the selection.
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity==null){
                    return;
                }
                List<String> profileIds=activity.selectedProfileIds;
                if(isChecked){
                    if(!profileIds.contains(profile.getProfileId())){
                        activity.selectedProfileIds.add(profile.getProfileId());
                    }
                }else {
               // This is a removal by value, and it does nothing if the id is absent.
               profileIds.remove(profile.getProfileId());

                }
                    // The counts can be compared because ids are added only when absent. For
                    // example, with 3 profiles and 3 selected ids, the select-all box is checked.
                    if(activity.selectedProfileIds.size()==profiles.size()){
                        activity.selectAllCheckBox.setChecked(true);
                    }else {
                        activity.selectAllCheckBox.setChecked(false);
                    }
                }
            });

            holder.profileSwitch.setOnToggledListener(new ProfileToggleListener(this, profile, activity));
            // A long press enters delete mode. Returning true consumes the event, so no click
            // follows it.
            holder.userLayout.setOnLongClickListener(view -> {
                if(activity!=null) {
                    activity.enterDeleteMode();
                }
                return true;
            });
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                        if (activity == null) {
                            return;
                        }
                        // In delete mode, a tap toggles this profile's id in the selection instead
                        // of opening the profile.
                        if(activity.deleteMode) {
                            holder.editView.setVisibility(View.INVISIBLE);
                            if (!activity.selectedProfileIds.contains(profile.getProfileId())) {
                                activity.selectedProfileIds.add(profile.getProfileId());
                            }else {
                                activity.selectedProfileIds.remove(profile.getProfileId());
                            }
                            // The row's box follows, and its listener keeps the select-all box in step.
                            holder.selectCheckBox.setChecked(activity.selectedProfileIds.contains(profile.getProfileId()));

                        } else {
                            // Only active profiles can be opened in ProfileTools. Tapping an
                            // inactive one just shows a message.
                            if (!profile.isActive()) {
                                Toast.makeText(context, ParentalUtils.getLocalizedString(context,R.string.edit_user_active), Toast.LENGTH_LONG).show();
                                return;
                            }

                            ParentalUtils.dataStore = profile;
                            Intent intent = new Intent(context, ProfileTools.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Holds one row's views for the duration of a single getView call.
     */
    static class ViewHolder{
        ImageView defaultAvatarView;
        CircleImageView avatarView;
        public TextView userNameView;
        CheckBox selectCheckBox;
        ImageView calendarIcon;
        public TextView timingView;
        public TextView editView;
        PurpleLabeledSwitch profileSwitch;
        LinearLayout userLayout;
    }

}
