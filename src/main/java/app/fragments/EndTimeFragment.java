/*
 * Lets the user choose the end of a time range with hour and minute pickers, in 24-hour or 12-hour
 * form following the device setting. onCreateView needs the current SetTimeActivity and uses it as
 * the callback when none was given. It then sets the picker range and the AM/PM labels and wires
 * the buttons. The AM/PM labels change only the pm flag and their colours. saveTime reads the
 * pickers and the flag, converts the hour to 24-hour form, and passes the result to the callback's
 * onSettingChanged.
 */
package app.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.SettingChangeListener;
import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Activities.SetTimeActivity;
import com.shawnlin.numberpicker.NumberPicker;
import com.jalsafen.parentalcontrol.R;

public class EndTimeFragment extends Fragment {

    SettingChangeListener callback;
    /**
     * Private with no getter here; onCreateView sets it and onDestroy clears it.
     */
    private static EndTimeFragment instance;
    private TextView pmText, amText;

    public NumberPicker hourPicker, minutePicker;
    /**
     * In 12-hour mode, false means AM. In 24-hour mode it is set true, and saveTime only passes it
     * on without using it for the hour.
     */
    public boolean pm = false;
    public boolean is24HourFormat;

    TextView titleText, minuteText, hourText;
    private ImageButton closeButton;
    private LinearLayout timeLayout;
    ImageButton nextButton;

    /** For the system, which recreates the fragment after a rotation; onCreateView then takes the host screen as the callback. */
    public EndTimeFragment() {
    }

    public EndTimeFragment(SettingChangeListener callback) {
        this.callback = callback;
    }

    public void saveTime(boolean changeFragment) {
        try {
            int hour = hourPicker.getValue();
            int minute = minutePicker.getValue();

            // Only the 12-hour form is converted, and minutes pass through unchanged. For example,
            // PM 7 becomes 19 and AM 7 stays 7; the 12 o'clock cases are handled below.
            if (!is24HourFormat) {
                if (pm) {
                    // 12:00 pm = 12:00
                    if (hour != 12)
                        hour += 12;
                } else {
                    // 12:00 am = 00:00
                    if (hour == 12)
                        hour = 0;
                }
            }

            // The callback gets the converted 24-hour hour together with the format and the pm
            // flag. A missing callback throws here, and the error is printed.
            callback.onSettingChanged(hour, minute, changeFragment, is24HourFormat, pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateTexts() {
        try {
            titleText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.end_time));
            minuteText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.minute));
            hourText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.hour));
            pmText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.pm_label));
            amText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.am_label));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews(View view) {
        try {
            timeLayout = view.findViewById(R.id.time_linearLayout);
            pmText = view.findViewById(R.id.pm_textView);
            amText = view.findViewById(R.id.am_textView);
            hourPicker = view.findViewById(R.id.hour_numberPicker);
            minutePicker = view.findViewById(R.id.minute_numberPicker);
            titleText = view.findViewById(R.id.title_textView);
            minuteText = view.findViewById(R.id.minute_textView);
            hourText = view.findViewById(R.id.hour_textView);
            closeButton = view.findViewById(R.id.close_btn);
            nextButton = view.findViewById(R.id.next_Btn);
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.end_time_fragment, container, false);

            instance = this;

            // Read each time the view is created, so a change to the device setting takes effect
            // the next time the view is built.
            is24HourFormat = DateFormat.is24HourFormat(getContext());

            SetTimeActivity activity = SetTimeActivity.getInstance();
            if (activity == null)
                return null;
            if (callback == null)
                callback = activity;

            initViews(view);
            updateTexts();

            // In 24-hour mode only the maximum is raised to 23, and the picker keeps its own
            // minimum. In 12-hour mode the range is 1 to 12, and AM starts highlighted to match pm
            // being false.
            if (is24HourFormat) {
                hourPicker.setMaxValue(23);
                pmText.setVisibility(View.GONE);
                amText.setVisibility(View.GONE);
                pm = true;
            } else {
                pmText.setVisibility(View.VISIBLE);
                amText.setVisibility(View.VISIBLE);
                hourPicker.setMaxValue(12);
                hourPicker.setMinValue(1);
                pm = false;
                pmText.setTextColor(getContext().getResources().getColor(R.color.hBtnGray));
                amText.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
            }

            // The labels work as a two-way toggle: the tapped one takes the primary dark colour
            // and the other turns gray. Only the flag changes; the picker values are read later,
            // in saveTime.
            pmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pmText.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    amText.setTextColor(getContext().getResources().getColor(R.color.hBtnGray));
                    pm = true;
                }
            });

            amText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    amText.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                    pmText.setTextColor(getContext().getResources().getColor(R.color.hBtnGray));
                    pm = false;
                }
            });

            // Both buttons save the end time (changeFragment false); next then shows page 2, close page 0.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The page changes before the save here, while close saves first and then
                    // changes the page.
                    activity.selectPage(2);
                    saveTime(false);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveTime(false);
                    activity.selectPage(0);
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
