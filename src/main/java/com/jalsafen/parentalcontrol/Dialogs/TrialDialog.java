/*
 * Displays the trial-period screen: how many days remain, a message that switches to an expiry
 * text at zero, and buttons for settings and closing. onCreate applies the saved language,
 * inflates the layout, caches views and sets default texts. onResume then reapplies the language
 * and calls updateState with the launching intent's extras, which carry the trial flag and the day
 * count; with no extras it finishes at once. The close button either just finishes (trial state)
 * or consults the stored trial record in StatusRepository, creating a start/end record on first
 * use. A static instance field exposes the screen and is cleared in onPause.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.applist.StatusRepository;
import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.time.TimeUtil;

import com.jalsafen.parentalcontrol.Activities.SettingActivity;
import com.jalsafen.parentalcontrol.R;

import org.apache.commons.codec.binary.BaseNCodec;
import org.json.JSONObject;

public class TrialDialog extends AppCompatActivity {

    /**
     * Set whenever views are looked up and on resume, and cleared in onPause, so getInstance
     * returns null after the screen is paused until it resumes again.
     */
    public static TrialDialog instance;
    public LinearLayout loadingPanel;
    public static TrialDialog getInstance() {
        return instance;
    }
    TextView titleTextView;
    TextView messageTextView;
    Button dialogCloseButton;
    Button closeButton;
    Button settingButton;
    TextView remainingDayTextView;
    public LinearLayout dayLinearLayout;
    /**
     * Both are filled by updateState from the intent extras; trial decides what the close button
     * does.
     */
    int dayCount = 0;
    boolean trial = false;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Default labels; the day count and message set here are placeholders that updateState
     * overwrites on resume, and the message is formatted with 0 until then.
     */
    private void setTexts() {
        try {
            remainingDayTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.number_day));
            titleTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.trial_vers));

            messageTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.terial_text, 0));
            closeButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn));
            settingButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void findViews() {
        try {
            instance = this;
            closeButton = (Button) findViewById(R.id.close_button);
            settingButton = (Button) findViewById(R.id.setting_button);
            dayLinearLayout = (LinearLayout) findViewById(R.id.day_linearLayout);
            loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
            remainingDayTextView = (TextView) findViewById(R.id.remaningDay_textView);
            titleTextView = (TextView) findViewById(R.id.title);
            messageTextView = (TextView) findViewById(R.id.message);
            // Looks up the same id as closeButton, so both fields refer to one button and the
            // label set through dialogCloseButton is the text closeButton shows.
            dialogCloseButton = (Button) findViewById(R.id.close_button);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateState(Bundle extras) {
        try {
            findViews();
            loadingPanel.setVisibility(View.GONE);
            dayLinearLayout.setVisibility(View.VISIBLE);
            String remainingText;
            int day;
            if (extras != null) {
                // A missing day value falls back to ParentalUtils.retryLimit.
                Object isRemainingStateObj = extras.get(AppConstants.isRemainingStateKey);
                Object dayObj = extras.get(AppConstants.dayKey);
                if (dayObj == null) {
                    dayObj = ParentalUtils.retryLimit;
                }
                // Only a string equal to "true" in any case gives true; a missing flag becomes the
                // text "null" and therefore false.
                trial = Boolean.valueOf(String.valueOf(isRemainingStateObj));
                String dayStr = String.valueOf(dayObj);
                // A non-numeric day value throws NumberFormatException here; the outer catch
                // prints it and the remaining labels keep their previous texts.
                dayCount = Integer.valueOf(dayStr);
            } else {
                // onResume never reaches this branch, since it finishes when extras are null.
                dayCount = ParentalUtils.retryLimit;
                trial = true;
            }

            day = dayCount;
            remainingText = String.valueOf(day);
            // Language setting 1 means English, so the count keeps Latin digits, e.g. 5 stays "5";
            // any other value converts it to Persian digits.
            if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1) {
                remainingText = ParentalUtils.toEnglishDigits(String.valueOf(remainingText));
            } else {
                remainingText = ParentalUtils.toPersianDigits(String.valueOf(remainingText));
            }
            remainingDayTextView.setText(remainingText);
            // Zero days shows the expiry message; any other count, including a negative one, is
            // inserted into the trial message in the same digit style as the counter.
            if(day == 0) {
                messageTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.expired_terial_text));
            }else {
                messageTextView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.terial_text, remainingText));
            }
            // The label mirrors the click handler: in trial state the button only closes the
            // screen.
            if(trial) {
                dialogCloseButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.close_));
            }else {
                dialogCloseButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.ok_btn));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Defaults to Persian unless the saved language is 1; the locale is applied before
            // setContentView so the layout is inflated under it.
            String lang = "fa";
            if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1) {
                lang = "en";
            }
            LocaleSwitcher.setAppLocale(this, lang);
            setContentView(R.layout.activity_trail_dialog);

            // Only API level 26 leaves the orientation unspecified; every other version locks the
            // screen to portrait.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            findViews();

            setTexts();

            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(intent);
                    // Finishing after starting settings removes this screen from the back stack.
                    finish();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // In trial state the click only closes the dialog.
                        if (trial) {
                            TrialDialog.this.finish();
                        } else {

                            // Outside trial state the click is decided by the stored trial record:
                            // none yet, a record missing any of its three keys, or a complete one.
                            JSONObject jsonObject = StatusRepository.readTrialStatus(TrialDialog.this.getApplicationContext());

                            if (jsonObject == null) {
                                // First use: now becomes the start and now plus retryLimit days in
                                // seconds the end; with retryLimit 7 the end is start + 604800.
                                long unixTimeStamp = TimeUtil.TimeFormat.getUnixTimeSeconds();
                                String startTrialKey = String.valueOf(unixTimeStamp);
                                unixTimeStamp += (ParentalUtils.retryLimit * 24 * 60 * 60);
                                String endTrialKey = String.valueOf(unixTimeStamp);

                                // the trial end time is stored base64-encoded and reversed
                                BaseNCodec b64 = new org.apache.commons.codec.binary.Base64();
                                String endBase64 = new String(b64.encode(endTrialKey.getBytes()));

                                StringBuffer endBuf = new StringBuffer(endBase64);
                                endBase64 = endBuf.reverse().toString();

                                // The encoded end time goes into the status record with the flag
                                // false and retryLimit as remaining days, while start and end are
                                // also passed in decimal form to saveEncodedConfig.
                                StatusRepository.saveTrialStatus(getApplicationContext(), false, endBase64, ParentalUtils.retryLimit);

                                ParentalUtils.saveEncodedConfig(AppConstants.startTrialKey,startTrialKey,getApplicationContext());
                                ParentalUtils.saveEncodedConfig(AppConstants.endTrialKey,endTrialKey,getApplicationContext());

                                TrialDialog.this.finish();
                            } else if (!jsonObject.has(AppConstants.timeStampKey) || !jsonObject.has(AppConstants.isServerTimeKey) || !jsonObject.has(AppConstants.remainingDayKey)) {

                            } else {
                                String timeStampKey;
                                int remainingDay;

                                timeStampKey = jsonObject.getString(AppConstants.timeStampKey);
                                remainingDay = jsonObject.getInt(AppConstants.remainingDayKey);
                                jsonObject.getBoolean(AppConstants.isServerTimeKey);

                                // Undoes the stored form: reverse the string, then Base64-decode
                                // it back to the decimal end time in seconds.
                                StringBuffer reverseBuffer = new StringBuffer(timeStampKey);
                                String reverseStr = reverseBuffer.reverse().toString();

                                byte[] base64DecodedBytes = Base64.decode(reverseStr, Base64.DEFAULT);
                                timeStampKey = new String(base64DecodedBytes, "UTF-8");
                                try {
                                    // A value that does not parse as a long is caught just below
                                    // and the screen stays open.
                                    long unix = Long.parseLong(timeStampKey);
                                    long nowUnix = TimeUtil.TimeFormat.getUnixTimeSeconds();

                                    // Once the current time is past the stored end, the screen
                                    // closes.
                                    if (nowUnix > unix) {
                                        TrialDialog.this.finish();
                                    } else {
                                        // Before the end, the stored date config is split on
                                        // commas as year, month, day, hour, minute; the screen
                                        // closes only if its day field exceeds remainingDay, e.g.
                                        // day 12 against 7 remaining closes it and day 5 does not.
                                        // Without a stored date the screen stays open.
                                        String date = ParentalUtils.readEncodedConfig(AppConstants.dateKey,getApplicationContext());
                                        if(date != null) {
                                            String[] array = date.split(",");
                                            int minute = Integer.valueOf(array[4]);
                                            int hour = Integer.valueOf(array[3]);
                                            int day = Integer.valueOf(array[2]);
                                            int month = Integer.valueOf(array[1]);
                                            int year = Integer.valueOf(array[0]);

                                            if (day > remainingDay) {
                                                TrialDialog.this.finish();
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                    } catch (Exception e){ ExceptionLogger.logException("",e); }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cleared first so getInstance stops returning this screen once it leaves the
            // foreground.
            instance = null;
            try {
                String lang = "fa";
                if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1) {
                    lang = "en";
                }
                LocaleSwitcher.setAppLocale(this, lang);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            instance = this;
            String lang = "fa";
            if (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1) {
                lang = "en";
            }
            LocaleSwitcher.setAppLocale(this, lang);
            // The state comes only from the launching intent; with no extras there is nothing to
            // show, so the screen finishes.
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                finish();
                return;
            }
            updateState(extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
