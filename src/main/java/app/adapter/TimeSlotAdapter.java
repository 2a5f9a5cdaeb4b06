/*
 * Shows a list of timing entries as rows of start and end times, each with a remove control.
 * Binding turns each entry's start and end windows into epoch milliseconds through TimeUtil,
 * formats them as HH:mm, and converts the digits according to the stored language setting. What a
 * click on remove does depends on policyMode. Modes other than 10006 and 10007 delete the entry
 * through AppDataAccess, queue a ProfileItem in ParentalUtils.pendingRequests, and refresh the
 * matching day fragment. Mode 10006 drops the entry only from CreateNewPolicyActivity's list and
 * this adapter's list. In mode 10007 the control is hidden and a click does nothing.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.model.ProfileItem;
import app.model.TimingProfile;
import app.schedule.week.FridayFragment;
import app.schedule.week.MondayFragment;
import app.schedule.week.SaturdayFragment;
import app.schedule.week.SundayFragment;
import app.schedule.week.ThursdayFragment;
import app.schedule.week.TuesdayFragment;
import app.schedule.week.WeekFragment;
import app.time.TimeUtil;

import com.jalsafen.parentalcontrol.Activities.DetailsActivity;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.smsandcall.CreateNewPolicyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {

    /**
     * Entries indexed by adapter position. In mode 10006 the click handler shrinks this list in
     * place.
     */
    private List<TimingProfile.TimingEntry> timeSlots;
    private ParentalDatabaseHelper database;
    private AppDataAccess policyStore;
    /**
     * Needed by the view holder to load its bitmap and by binding to read the language setting.
     */
    private Activity activity;

    /**
     * Compared against "10006" and "10007" as strings, so it must be non-null once rows are bound
     * or the bind throws and is only logged.
     */
    String policyMode;
    /**
     * One pair of fields is shared by every row and overwritten on each bind, so it holds the text
     * of the most recently bound row.
     */
    String startTimeText;
    String endTimeText;

//  constructor
    public TimeSlotAdapter(Activity activity, List timeSlots,String policyMode) {
        // Any failure is only logged, and the adapter stays partly set up; for example, database
        // or policyStore can be left null.
        try {
            this.activity = activity;
            // The caller's list reference is stored, not a copy, so removals made here in mode
            // 10006 change the caller's list as well.
            this.timeSlots = timeSlots;
            this.policyMode = policyMode;
            this.database = new ParentalDatabaseHelper(activity);
            this.policyStore = new AppDataAccess(database, activity);
        }catch (Exception e){
            ExceptionLogger.logException(null,e);
        }

    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because RecyclerView attaches the row to the parent itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_time, parent, false);
            return new TimeSlotViewHolder(itemView);
        }catch (Exception e){
            // A failure is only printed, and null is then handed back to RecyclerView.
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public void onBindViewHolder(final TimeSlotViewHolder holder, final int position) {
        try {
            // A non-null instance means a details screen exists, and rows bound while it exists
            // get no remove control.
            final DetailsActivity details = DetailsActivity.getInstance();

            holder.itemView.setTag(timeSlots.get(position));

            final TimingProfile.TimingEntry entry = timeSlots.get(position);
            final TimingProfile.TimeWindow startTimeObj = entry.getStartRange();
            final TimingProfile.TimeWindow endTimeObj = entry.getEndRange();

            // The start comes from the start window's getDate and the end from the end window's
            // getEndTime. Each is turned into a decimal string of epoch milliseconds that
            // parseLong reads back; a non-numeric string throws and the whole bind is only logged.
            String startTimeStr = TimeUtil.timeToTimestamp(startTimeObj.getDate());
            String endTimeStr = TimeUtil.timeToTimestamp(endTimeObj.getEndTime());
            long startTime = Long.parseLong(startTimeStr);
            // SimpleDateFormat uses the device's default time zone. For example, a timestamp that
            // falls at 08:05 local time becomes "08:05", with a leading zero and a 24-hour clock.
            startTimeText = new SimpleDateFormat("HH:mm").format(new Date(startTime));
            long endTime = Long.parseLong(endTimeStr);
            endTimeText = new SimpleDateFormat("HH:mm").format(new Date(endTime));

            // The click handler reads this tag back as the timeId used for the delete and the
            // pending request.
            holder.removeLayout.setTag(entry.getId()); //timeId

            //convert start and end time
            boolean isPersian = PrefsHelper.getInt(activity, "PARENTALCONTROL", "LANGUAGE") != 1;
            // Only a LANGUAGE value of 1 takes normalizeDigits. Any other stored value takes
            // localizeDigits.
            if (isPersian){
                startTimeText = ParentalUtils.localizeDigits(startTimeText);
                endTimeText = ParentalUtils.localizeDigits(endTimeText);
            }else {
                startTimeText = ParentalUtils.normalizeDigits(startTimeText);
                endTimeText = ParentalUtils.normalizeDigits(endTimeText);
            }

            //set start and end time
            holder.startTimeView.setText(startTimeText);
            holder.endTimeView.setText(endTimeText);

            // Hiding happens if either the details screen exists or the mode is 10007. The two
            // checks are independent, and neither one makes the control visible.
            if (details != null){ //hide remove in details activity
                holder.removeLayout.setVisibility(View.GONE);
            }

            if (policyMode.equals(String.valueOf(10007))) {
                holder.removeLayout.setVisibility(View.GONE);
            }


            //remove time
            holder.removeLayout.setOnClickListener(new View.OnClickListener() {

                // The two if blocks below cover disjoint modes. For 10007, neither block runs, so
                // a click has no effect.
                @Override
                public void onClick(View v) {
                    //remove a time from database

                    if (!policyMode.equals(String.valueOf(10006)) &&
                            !policyMode.equals(String.valueOf(10007))) {
                        try {
                            // The database branch takes the day from getDayCode, while the 10006
                            // branch uses getId.
                            String dayType = entry.getDayCode();
                            switch (dayType) {
                                case "WE":
                                case "SA":
                                case "SU":
                                case "MO":
                                case "TU":
                                case "TH":
                                case "FR":
                                default:
                                    break;
                            }

                            // This is the entry id stored on the tag during the last bind of this
                            // holder.
                            String timeId = holder.removeLayout.getTag().toString();
                            policyStore.deleteCalendarEntry(timeId, policyMode, false);

                            //queue the removal as a pending request
                            ProfileItem request = new ProfileItem();
                            // The request carries the timeId as its label and the mode as its id,
                            // together with the entry and both of its windows. It is only appended
                            // to the static list here; nothing in this handler sends it.
                            request.setLabel(timeId);//timeId
                            request.setId(policyMode);
                            request.setEntry(entry);
                            request.setStartWindow(entry.getStartRange());
                            request.setEndWindow(entry.getEndRange());
                            ParentalUtils.pendingRequests.add(request);

                            //convert time
                            startTimeText = ParentalUtils.localizeDigits(startTimeText);
                            endTimeText = ParentalUtils.localizeDigits(endTimeText);

                            //remove from layout
                            switch (dayType) {

                                // "WE" refreshes WeekFragment. Each case refreshes its fragment
                                // only when that fragment's singleton is non-null, and a day code
                                // outside these seven refreshes nothing.
                                case "WE":
                                    WeekFragment wednesdayFragment = WeekFragment.getInstance();
                                    if (wednesdayFragment != null) {
                                        wednesdayFragment.updateAdapter(true);
                                    }
                                    break;
                                case "SA":
                                    SaturdayFragment saturdayFragment = SaturdayFragment.getInstance();
                                    if (saturdayFragment != null)
                                        saturdayFragment.updateAdapter(true);

                                    break;
                                case "SU":
                                    SundayFragment sundayFragment = SundayFragment.getInstance();
                                    if (sundayFragment != null)
                                        sundayFragment.updateAdapter(true);

                                    break;
                                case "MO":
                                    MondayFragment mondayFragment = MondayFragment.getInstance();
                                    if (mondayFragment != null)
                                        mondayFragment.updateAdapter(true);

                                    break;
                                case "TU":
                                    TuesdayFragment tuesdayFragment = TuesdayFragment.getInstance();
                                    if (tuesdayFragment != null)
                                        tuesdayFragment.updateAdapter(true);

                                    break;
                                case "TH":
                                    ThursdayFragment thursdayFragment = ThursdayFragment.getInstance();
                                    if (thursdayFragment != null)
                                        thursdayFragment.updateAdapter(true);
                                    break;
                                case "FR":
                                    FridayFragment fridayFragment = FridayFragment.getInstance();
                                    if (fridayFragment != null)
                                        fridayFragment.updateAdapter(true);
                                    break;
                            }

                        } catch (Exception e) {
                            // The delete call has already run by the time a later step can throw.
                            // In that case the failure is only logged, with an empty tag.
                            ExceptionLogger.logException("",e);
                        }

                    }

                    // Mode 10006 edits a policy still being built: the entry is dropped from the
                    // creating activity's list and from this adapter, with nothing written to the
                    // database.
                    if (policyMode.equals(String.valueOf(10006))) {

                        // With no instance, the click removes nothing and notifies nothing.
                        CreateNewPolicyActivity createInternetPolicyActivity = CreateNewPolicyActivity.getInstance();

                        //remove from layout
                        if (createInternetPolicyActivity != null) {
                            createInternetPolicyActivity.timeSlots.remove(entry);
                            // position is the value captured when this row was last bound.
                            timeSlots.remove(timeSlots.get(position));
                            // The range change rebinds the rows from position onward, so their
                            // click handlers capture updated positions. For example, removing
                            // index 0 of three entries leaves a size of 2, and the rows now at
                            // positions 0 and 1 are rebound.
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, timeSlots.size());
                            // a draft entry's id is its day code
                            String dayType = entry.getId();

                            switch (dayType) {

                                case "WE":
                                    WeekFragment wednesdayFragment = WeekFragment.getInstance();
                                    if (wednesdayFragment != null) {
                                        wednesdayFragment.updateAdapter(true);
                                    }
                                    break;
                                case "SA":
                                    SaturdayFragment saturdayFragment = SaturdayFragment.getInstance();
                                    if (saturdayFragment != null)
                                        saturdayFragment.updateAdapter(true);

                                    break;
                                case "SU":
                                    SundayFragment sundayFragment = SundayFragment.getInstance();
                                    if (sundayFragment != null)
                                        sundayFragment.updateAdapter(true);

                                    break;
                                case "MO":
                                    MondayFragment mondayFragment = MondayFragment.getInstance();
                                    if (mondayFragment != null)
                                        mondayFragment.updateAdapter(true);

                                    break;
                                case "TU":
                                    TuesdayFragment tuesdayFragment = TuesdayFragment.getInstance();
                                    if (tuesdayFragment != null)
                                        tuesdayFragment.updateAdapter(true);

                                    break;
                                case "TH":
                                    ThursdayFragment thursdayFragment = ThursdayFragment.getInstance();
                                    if (thursdayFragment != null)
                                        thursdayFragment.updateAdapter(true);
                                    break;
                                case "FR":
                                    FridayFragment fridayFragment = FridayFragment.getInstance();
                                    if (fridayFragment != null)
                                        fridayFragment.updateAdapter(true);
                                    break;
                            }


                        }
                    }
                }
            });


        } catch (Exception e) {
            // A failure anywhere in the bind leaves the row partly filled; for example, the times
            // may be set but no click listener attached.
            ExceptionLogger.logException(null, e);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list throws here, which is caught and printed, and the count falls back to 0.
            return timeSlots.size();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * The holder is an inner class rather than a static one, so it can reach the adapter's
     * activity for resources.
     */
    public class TimeSlotViewHolder extends RecyclerView.ViewHolder{

        public TextView startTimeView, endTimeView;
        public LinearLayout removeLayout;
        public ImageView clockImage;
        public RelativeLayout backgroundLayout;

        public TimeSlotViewHolder(View view){
            super(view);
            try {
                Bitmap bitmap;
                startTimeView = view.findViewById(R.id.startTime_textView);
                backgroundLayout = view.findViewById(R.id.backgroundTime_relativeLayout);
                clockImage = view.findViewById(R.id.clodeTming_imageView);
                endTimeView = view.findViewById(R.id.endTime_textView);
                removeLayout = view.findViewById(R.id.removeTime_linearLayout);

                // Every new holder decodes ic_delete again and center-crops it to a 100 by 100
                // pixel thumbnail before putting it into clockImage.
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100,100);
                clockImage.setImageBitmap(bitmap);
            }catch (Exception e){
                // If a view id is missing from list_time, the failure is logged, and the field
                // stays null for later binds.
                ExceptionLogger.logException(null, e);
            }
        }
    }

}
