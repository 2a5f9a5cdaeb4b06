/*
 * Lets the user pick a start time on two number pickers, in 12-hour form with AM and PM labels or
 * in 24-hour form, following the device's clock setting. onCreateView reads that setting, binds
 * and labels the views, and uses SetTimeActivity's static instance as the page host and, when none
 * was given, as the listener. onResume loads the activity's stored start time into the pickers.
 * submitTime turns the picker values back into a 0-23 hour before handing them to the callback.
 * The next button submits and moves to page 1, while close finishes the activity without
 * submitting.
 */
package app.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.callback.SettingChangeListener;
import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Activities.SetTimeActivity;
import com.shawnlin.numberpicker.NumberPicker;
import com.jalsafen.parentalcontrol.R;

public class TimePickerFragment extends Fragment {


    /**
     * Read from the device setting in onCreateView. It sets the hour picker's range and decides
     * whether onResume and submitTime convert the hour.
     */
    public boolean is24Hour;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    /**
     * Set by the AM and PM labels on a 12-hour clock. submitTime reads it to decide whether to add
     * 12 hours.
     */
    public boolean isPm = false;
    TextView titleLabel;
    TextView minuteLabel;
    TextView hourLabel;
    ImageButton nextButton;
    SettingChangeListener callback;
    private LinearLayout timeLayout;
    private TextView pmLabel;
    private TextView amLabel;
    private Button closeButton;
    private static TimePickerFragment instance;


    /** For the system, which recreates the fragment after a rotation; onCreateView then takes the host screen as the callback. */
    public TimePickerFragment() {
    }

    /**
     * A callback passed here is kept, and onCreateView only falls back to the activity when none
     * was given.
     */
    public TimePickerFragment(SettingChangeListener callback) {
        this.callback = callback;
    }

    /**
     * Show the stored start time of the {@link SetTimeActivity} on the pickers
     *
     */

    @Override
    public void onResume() {
        try {
            super.onResume();

            // With no activity or no stored start time, the pickers keep the values they already
            // show.
            SetTimeActivity activity = SetTimeActivity.getInstance();

            if (activity == null) {
                return;
            }

            if (activity.startTime == null) {
                return;
            }

            String mTime = activity.startTime.getDate();
            // The stored text is passed through ParentalUtils.toEnglishDigits before parsing,
            // because Integer.valueOf below needs digits it can parse. A null result ends the
            // load.
            mTime = ParentalUtils.toEnglishDigits(mTime);
            if (mTime == null) {
                return;
            }

            // The text is expected as hour:minute. Without a colon, splitTime[1] fails after the
            // hour may already be set, and the exception is only printed.
            String[] splitTime = mTime.split(":");

            int hour = Integer.valueOf(splitTime[0]);
            // On a 12-hour clock the stored 0-23 hour is shown as 1-12 with its AM or PM picked.
            if (!is24Hour) {
                (hour >= 12 ? pmLabel : amLabel).performClick();
                // For example, 15 clicks PM and shows 3, 0 clicks AM and shows 12, and 12 clicks
                // PM and stays 12. The click runs the label's listener, which sets isPm and the
                // colours.
                hour = hour % 12 == 0 ? 12 : hour % 12;
            }
            hourPicker.setValue(hour);
            minutePicker.setValue(Integer.valueOf(splitTime[1]));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass the chosen time to the callback, converted to 24 hour format
     *
     * @param fromFragment true when called from the next button
     */

    public void submitTime(boolean fromFragment) {
        try {
            int hour = hourPicker.getValue();
            int minute = minutePicker.getValue();
            // The hour is converted back to 0-23: PM 3 becomes 15, PM 12 stays 12, AM 12 becomes 0
            // and AM 7 stays 7. On a 24-hour clock the value passes unchanged.
            if (!is24Hour) {
                if (isPm) {

                    if (hour != 12) {
                        hour = hour + 12;
                    }


                } else {

                    if (hour == 12) {
                        hour = 0;
                    }

                }
            }

            // isPm is passed along too; in 24-hour mode it is always true, as set in onCreateView.
            callback.onSettingChanged(
                    hour,
                    minute,
                    fromFragment,
                    is24Hour,
                    isPm);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change all app texts
     *
     */
    public void applyTexts() {
        try {
            // The title reads as start time no matter which callback receives the value.
            titleLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.start_time));
            minuteLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.minute));
            hourLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.hour));
            pmLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.pm_label));
            amLabel.setText(ParentalUtils.getLocalizedString(getContext(), R.string.am_label));
            closeButton.setText(ParentalUtils.getLocalizedString(getContext(), R.string.close));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind the view objects with the xml ones
     *
     * @param view view object that shows on the sub screen
     */
    public void bindViews(View view) {
        try {
            // This must run before applyTexts and the listener setup in onCreateView, since both
            // use these fields.
            timeLayout = view.findViewById(R.id.time_linearLayout);
            pmLabel = view.findViewById(R.id.pm_textView);
            amLabel = view.findViewById(R.id.am_textView);
            hourPicker = view.findViewById(R.id.hour_numberPicker);
            minutePicker = view.findViewById(R.id.minute_numberPicker);
            titleLabel = view.findViewById(R.id.title_textView);
            minuteLabel = view.findViewById(R.id.minute_textView);
            hourLabel = view.findViewById(R.id.hour_textView);
            closeButton = view.findViewById(R.id.close_btn);
            nextButton = view.findViewById(R.id.next_Btn);

        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static handle lets go of the closed screen.
        instance = null;
    }

    /**
     * Handle the {@link NumberPicker}  ui as part of whole screen design
     * choosing format and bind views in this method
     *
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View view = inflater.inflate(R.layout.start_time_fragment, container, false);

            instance = this;

            is24Hour = DateFormat.is24HourFormat(getContext());

            final SetTimeActivity activity = SetTimeActivity.getInstance();

            // Without the activity, null is returned and no view is shown, because the next and
            // close actions both rely on it.
            if (activity == null) {
                return null;
            }
            if (callback == null)
                callback = activity;

            bindViews(view);

            applyTexts();

            if (is24Hour) {
                // On a 24-hour clock only the maximum is set here, and the AM and PM labels are
                // hidden.
                hourPicker.setMaxValue(23);
                pmLabel.setVisibility(View.GONE);
                amLabel.setVisibility(View.GONE);
                isPm = true;
            } else {
                pmLabel.setVisibility(View.VISIBLE);
                amLabel.setVisibility(View.VISIBLE);
                hourPicker.setMaxValue(12);
                hourPicker.setMinValue(1);
                isPm = false;
                // AM is highlighted to match isPm being false. Each label's listener below swaps
                // the two colours and sets isPm.
                pmLabel.setTextColor(getContext().getResources().getColor(R.color.hBtnGray));
                amLabel.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
            }

            pmLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pmLabel.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    amLabel.setTextColor(getContext().getResources().getColor(R.color.hBtnGray));
                    isPm = true;
                }
            });
            amLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amLabel.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    pmLabel.setTextColor(getContext().getResources().getColor(R.color.hBtnGray));
                    isPm = false;
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The time is submitted with fromFragment true before the activity switches to
                    // page 1.
                    submitTime(true);
                    activity.selectPage(1);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing finishes the whole activity without calling submitTime, so the
                    // chosen values are dropped.
                    activity.finish();
                }
            });

            return view;

        } catch (Exception e) {
            // Any failure is logged and null is returned, so the fragment shows no view.
            ExceptionLogger.logException("onCreateView setTime fragment", e);
        }

        return null;
    }


}
