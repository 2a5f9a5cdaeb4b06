/*
 * Lets the user pick the weekdays a time range applies to, from Saturday to Friday, plus one extra
 * box that stands for all seven days. onCreateView needs the current SetTimeActivity to go on. It
 * finds the views, sets the localized texts, and wires click listeners that keep the all box and
 * the seven day boxes in step. Save collects the ticked days as two-letter codes and hands them to
 * the activity's saveTimeRange. Close only moves the activity to page 1. The fragment holds a
 * static handle to itself from onCreateView until onDestroy.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.SettingChangeListener;
import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Activities.SetTimeActivity;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class DayTimeFragment extends Fragment {

    /**
     * Stored by the one-argument constructor; the no-argument constructor leaves it null.
     */
    SettingChangeListener callback;
    /**
     * Private with no getter here; onCreateView sets it and onDestroy clears it.
     */
    private static DayTimeFragment instance;
    private CheckBox allDayCheckBox, saturdayCheckBox, sundayCheckBox, mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox,
            thursdayCheckBox, fridayCheckBox;
    private Button saveButton;

    TextView titleText;
    ImageButton closeButton;

    public boolean changed = false;
    /**
     * Filled by the save button in box order, Saturday first, so with Saturday, Monday and Friday
     * ticked it becomes SA, MO, FR. The same list object is passed to saveTimeRange on every
     * press.
     */
    public List<String> selectedDays = new ArrayList<>();

    /** For the system, which recreates the fragment after a rotation. */
    public DayTimeFragment() {
    }

    public DayTimeFragment(SettingChangeListener callback) {
        this.callback = callback;
    }

    /**
     * Reads each label through ParentalUtils.getLocalizedString rather than keeping the text from
     * the layout, so it must run after initViews has found the views. If any setter throws, the
     * error is printed and the remaining labels keep their layout text.
     */
    public void updateTexts() {
        try {
            titleText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.day_time));
            allDayCheckBox.setText(ParentalUtils.getLocalizedString(getContext(), R.string.all));
            saturdayCheckBox.setText(ParentalUtils.getLocalizedString(getContext(), R.string.use_time_sa));
            sundayCheckBox.setText(ParentalUtils.getLocalizedString(getContext(), R.string.use_time_su));
            mondayCheckBox.setText(ParentalUtils.getLocalizedString(getContext(), R.string.use_time_mo));
            tuesdayCheckBox.setText(ParentalUtils.getLocalizedString(getContext(), R.string.use_time_tu));
            wednesdayCheckBox.setText(ParentalUtils.getLocalizedString(getContext(), R.string.use_time_we));
            thursdayCheckBox.setText(ParentalUtils.getLocalizedString(getContext(), R.string.use_time_th));
            fridayCheckBox.setText(ParentalUtils.getLocalizedString(getContext(), R.string.use_time_fr));
            saveButton.setText(ParentalUtils.getLocalizedString(getContext(), R.string.save));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only looks the views up; onCreateView adds the listeners afterwards and needs every lookup
     * here to have found its view. An error is logged, and the fields it did not reach stay null.
     */
    public void initViews(View view) {
        try {
            titleText = view.findViewById(R.id.title_textView);
            allDayCheckBox = view.findViewById(R.id.allday_checkBox);
            saturdayCheckBox = view.findViewById(R.id.saturday_checkBox);
            sundayCheckBox = view.findViewById(R.id.sunday_checkBox);
            mondayCheckBox = view.findViewById(R.id.monday_checkBox);
            tuesdayCheckBox = view.findViewById(R.id.tuesday_checkBox);
            wednesdayCheckBox = view.findViewById(R.id.wednesday_checkBox);
            thursdayCheckBox = view.findViewById(R.id.thursday_checkBox);
            fridayCheckBox = view.findViewById(R.id.friday_checkBox);
            closeButton = view.findViewById(R.id.close_btn);
            saveButton = view.findViewById(R.id.ok_Btn);
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing beyond the base call; an exception from it is printed rather than passed on.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static handle lets go of the closed screen.
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.day_time_fragment, container, false);

            // Set before the activity check, so the handle exists even when no view is returned.
            instance = this;

            // The listeners below capture this activity, so saving and closing go to the activity
            // seen when the view was created. If there is none, no view is returned and none of
            // the setup below runs.
            SetTimeActivity activity = SetTimeActivity.getInstance();
            if (activity == null)
                return null;

            initViews(view);
            updateTexts();

            // Tapping the all box copies its new state to all seven day boxes. setChecked from
            // code fires no click listener, so the day handlers below do not run and cannot flip
            // the all box back.
            allDayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (allDayCheckBox.isChecked()) {
                        saturdayCheckBox.setChecked(true);
                        sundayCheckBox.setChecked(true);
                        mondayCheckBox.setChecked(true);
                        tuesdayCheckBox.setChecked(true);
                        wednesdayCheckBox.setChecked(true);
                        thursdayCheckBox.setChecked(true);
                        fridayCheckBox.setChecked(true);
                    } else {
                        saturdayCheckBox.setChecked(false);
                        sundayCheckBox.setChecked(false);
                        mondayCheckBox.setChecked(false);
                        tuesdayCheckBox.setChecked(false);
                        wednesdayCheckBox.setChecked(false);
                        thursdayCheckBox.setChecked(false);
                        fridayCheckBox.setChecked(false);
                    }
                }
            });

            // Each day handler sets the all box to the AND of all seven day boxes, read after the
            // tap has changed the tapped box. The all box is ticked only when every day is ticked.
            saturdayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (saturdayCheckBox.isChecked() && sundayCheckBox.isChecked() && mondayCheckBox.isChecked() &&
                            tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
                            fridayCheckBox.isChecked()) {
                        allDayCheckBox.setChecked(true);
                    } else {
                        allDayCheckBox.setChecked(false);
                    }
                }
            });

            // Example: with six days ticked and Sunday the missing one, ticking Sunday makes all
            // seven true, so the all box becomes ticked.
            sundayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (saturdayCheckBox.isChecked() && sundayCheckBox.isChecked() && mondayCheckBox.isChecked() &&
                            tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
                            fridayCheckBox.isChecked()) {
                        allDayCheckBox.setChecked(true);
                    } else {
                        allDayCheckBox.setChecked(false);
                    }
                }
            });

            // Unticking Monday while all seven were ticked makes the AND false, so the all box
            // clears and the other six days stay ticked.
            mondayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (saturdayCheckBox.isChecked() && sundayCheckBox.isChecked() && mondayCheckBox.isChecked() &&
                            tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
                            fridayCheckBox.isChecked()) {
                        allDayCheckBox.setChecked(true);
                    } else {
                        allDayCheckBox.setChecked(false);
                    }
                }
            });

            // Same rule again, so no matter which day is tapped, the all box is recomputed from
            // the full set of seven and not just from the tapped box.
            tuesdayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (saturdayCheckBox.isChecked() && sundayCheckBox.isChecked() && mondayCheckBox.isChecked() &&
                            tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
                            fridayCheckBox.isChecked()) {
                        allDayCheckBox.setChecked(true);
                    } else {
                        allDayCheckBox.setChecked(false);
                    }
                }
            });

            // The all box never changes the days here; only the all box's own handler above writes
            // to the day boxes.
            wednesdayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (saturdayCheckBox.isChecked() && sundayCheckBox.isChecked() && mondayCheckBox.isChecked() &&
                            tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
                            fridayCheckBox.isChecked()) {
                        allDayCheckBox.setChecked(true);
                    } else {
                        allDayCheckBox.setChecked(false);
                    }
                }
            });

            // Ticking Thursday while another day is still unticked leaves the all box clear.
            thursdayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (saturdayCheckBox.isChecked() && sundayCheckBox.isChecked() && mondayCheckBox.isChecked() &&
                            tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
                            fridayCheckBox.isChecked()) {
                        allDayCheckBox.setChecked(true);
                    } else {
                        allDayCheckBox.setChecked(false);
                    }
                }
            });

            // The Friday box is the last one in the list and follows the same recomputation;
            // adding another day box would need its own handler and a term in every condition.
            fridayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (saturdayCheckBox.isChecked() && sundayCheckBox.isChecked() && mondayCheckBox.isChecked() &&
                            tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
                            fridayCheckBox.isChecked()) {
                        allDayCheckBox.setChecked(true);
                    } else {
                        allDayCheckBox.setChecked(false);
                    }
                }
            });

            // selectedDays is a field; each press starts it empty and adds the ticked days, so a
            // day is in it once and an unticked day not at all.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing first makes each press rebuild the list from the boxes alone. The
                    // remove calls in the else branches then find nothing to take out.
                    selectedDays.clear();
                    if (saturdayCheckBox.isChecked())
                        selectedDays.add("SA");
                    else
                        selectedDays.remove("SA");

                    if (sundayCheckBox.isChecked())
                        selectedDays.add("SU");
                    else
                        selectedDays.remove("SU");

                    if (mondayCheckBox.isChecked())
                        selectedDays.add("MO");
                    else
                        selectedDays.remove("MO");

                    if (tuesdayCheckBox.isChecked())
                        selectedDays.add("TU");
                    else
                        selectedDays.remove("TU");

                    if (wednesdayCheckBox.isChecked())
                        selectedDays.add("WE");
                    else
                        selectedDays.remove("WE");

                    if (thursdayCheckBox.isChecked())
                        selectedDays.add("TH");
                    else
                        selectedDays.remove("TH");

                    if (fridayCheckBox.isChecked())
                        selectedDays.add("FR");
                    else
                        selectedDays.remove("FR");

                    // The list goes to the activity as it is; when no box is ticked, the list is
                    // empty.
                    activity.saveTimeRange(selectedDays);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close changes the activity page only. It does not call saveTimeRange, so
                    // ticks made since the last save are not passed on.
                    activity.selectPage(1);
                }
            });

            return view;
        } catch (Exception ex) {
            // Any setup failure is logged and no view is returned, the same outcome as when the
            // activity is missing.
            ExceptionLogger.logException("onCreateView setTime fragment", ex);
            return null;
        }
    }

}
