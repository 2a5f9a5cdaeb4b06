/*
 * Builds the profile edit screen around one DeviceConfig in the profile field, taken from
 * ParentalUtils.dataStore when present. Edits flow into that object: the name TextWatcher, the
 * date pickers (Persian through onDateSet here, Gregorian through the start/end set listeners) and
 * the image picker through onActivityResult, which stores the avatar as a string. The database is
 * written on Save, after the name check, validateDates and a duplicate-name test; clearing an
 * existing avatar is the one change written at once. onResume and onPause keep the static
 * activeInstance and drive the storage-permission dialog and auto-lock check.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.applist.LockController;
import app.model.DeviceConfig;
import app.logging.ExceptionLogger;
import app.constants.BitmapUtils;
import app.constants.PrefsHelper;
import app.constants.ParentalUtils;
import app.constants.time.DateConverter;
import app.constants.time.DateConverter.DateValue;
import app.time.JalaliDate;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalsafen.parentalcontrol.Libraries.persionCalender.date.PersianDatePickerDialog;
import com.jalsafen.parentalcontrol.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for creating or editing a child profile: name, avatar image and a start/end date range.
 * The profile is held in a DeviceConfig: its profile id, name, avatar as a string, and the
 * start and end date.
 */
public class ProfileInfo extends AppCompatActivity implements PersianDatePickerDialog.OnDateSetListener {


    /**
     * Within this class it is set in onResume and cleared in onPause, so it points here only while
     * the screen is in the foreground.
     */
    public static ProfileInfo activeInstance;
    public CircleImageView profileIcon;
    List<String> storageList;
    ImageView backImageView, actionButton;
    Button saveButton;
    TextView startDateText, endDateText;
    LinearLayout startDateLayout, endDateLayout;
    EditText userNameEditText;
    /**
     * permissionPending starts true so onResume shows the permission dialog, and turns false once
     * the user is sent to app settings. pickingStartDate is set by the date click listeners so
     * onDateSet knows which field the Persian picker fills.
     */
    boolean permissionPending = true, pickingStartDate = false;
    /**
     * Starts as an empty DeviceConfig for a new profile; onCreate replaces it with the saved one
     * when editing.
     */
    DeviceConfig profile = new DeviceConfig();
    /**
     * Last avatar string built in onActivityResult; onCreate uses a local of the same name
     * instead.
     */
    String iconPath;
    boolean changed = false;
    int counter = 0;
    /**
     * Static and recreated in each onCreate, so the newest screen's instance replaces any earlier
     * one.
     */
    public static AppDataAccess profileDb;
    private ParentalDatabaseHelper appDataHelper;
    // First we will determine if we came from create profile or edit profile
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            setContentView(R.layout.activity_profile_info);
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(ProfileInfo.this, R.color.status_bar));
            // Shared with both date click listeners; Locale.US keeps ASCII digits in stored dates
            // whatever the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            saveButton = findViewById(R.id.saveAccount_btn);
            backImageView = findViewById(R.id.back_imageView);
            profileIcon = findViewById(R.id.icon_imageView);
            startDateLayout = findViewById(R.id.location_et_start_date);
            endDateLayout = findViewById(R.id.location_et_end_date);
            startDateText = findViewById(R.id.start_date_textview);
            endDateText = findViewById(R.id.end_date_textview);
            userNameEditText = findViewById(R.id.userName_editText);
            actionButton = findViewById(R.id.actionIcon_imagebutton);
            appDataHelper = new ParentalDatabaseHelper(getApplicationContext());
            profileDb = new AppDataAccess(appDataHelper, getApplicationContext());
            // Runs on every open of this screen, before any profile data is read.
            profileDb.ensureDefaultParentalApps();

            DeviceConfig savedProfile = ParentalUtils.dataStore;
            // Check null for saved profile
            if (savedProfile != null) {
                // From here profile and savedProfile are the same object, so the name watcher and
                // the pickers write straight into ParentalUtils.dataStore.
                profile = savedProfile;
                String iconPath = savedProfile.getAvatar();
                // Check if have local or back up image path
                if (iconPath != null) {
                    // Show the stored image as a thumbnail
                    Bitmap storedIcon = BitmapUtils.stringToBitmap(iconPath);
                    // extractThumbnail scales and center-crops to exactly 500 by 500, the same
                    // size used for newly picked images.
                    Bitmap localImage = ThumbnailUtils.extractThumbnail(storedIcon, 500, 500);
                    profileIcon.setImageBitmap(localImage);
                    actionButton.setImageResource(R.drawable.ic_trash_white);

                } else {
                    // There's no image then set ic image
                    actionButton.setImageResource(R.drawable.ic_camera_white);
                }
                // Set user name from the saved profile

                String name = savedProfile.getName();
                if (name != null) {
                    userNameEditText.setText(name);
                }
            }
            // Both dates must be present for either label to be filled; with only one, the
            // layout's default texts stay.
            if (profile.getStartDate() != null && profile.getEndDate() != null) {
                String start;
                String end;

                if (ParentalUtils.isPersian(getApplicationContext())) {
                    // In Persian mode each stored year/month/day triple, e.g. "1402/7/15" split to
                    // 1402, 7, 15, is built into a JalaliDate and its format() output shown with
                    // Persian digits.
                    String parts[] = profile.getStartDate().split("/");
                    JalaliDate startDate = new JalaliDate(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2]));
                    start = ParentalUtils.toPersianDigits(startDate.format());
                    parts = profile.getEndDate().split("/");
                    JalaliDate endDate = new JalaliDate(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2]));
                    end = ParentalUtils.toPersianDigits(endDate.format());
                    startDateText.setText(start);
                    endDateText.setText(end);
                } else {
                    // Otherwise the stored strings are shown as they are.
                    startDateText.setText(profile.getStartDate());
                    endDateText.setText(profile.getEndDate());
                }
            }


            // Show keyboard only for userName EditText
            userNameEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });


            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts when editing a saved profile; on a new profile this button does
                    // nothing.
                    if (savedProfile != null) {
                        if (profile.getAvatar() != null) {
                            // Clear icon image and replace icon button
                            profileIcon.setImageBitmap(null);

                            // Clears the avatar in the database at once, before Save is pressed,
                            // keyed by the profile id.
                            profileDb.updateProfileAvatar(profile.getProfileId(), null);
                            // The camera icon marks that the next tap picks a new image instead of
                            // clearing.
                            actionButton.setImageResource(R.drawable.ic_camera_white);
                            profile.setAvatar(null);
                        } else {
                            // Allow to pick image from storage
                            pickImage();
                        }
                        String name = savedProfile.getName();
                        if (name != null) {
                            userNameEditText.setText(name);
                        }

                    }
                }
            });

            userNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps the profile name trimmed and in step with every edit; Save checks both
                    // this value and the field itself.
                    profile.setName(s.toString().trim());
                }
            });

            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a new profile the name stays null until the field is first edited;
                    // hasUserName also rejects whitespace-only text.
                    if (profile.getName() == null || !hasUserName()) {
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.error_userName), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // validateDates shows its own toast on failure, so returning is enough here.
                    if (!validateDates())
                        return;

                    //Check if profile name already exist
                    if (profileDb.hasProfileName(profile.getName()) && !"-1".equals(profileDb.getProfileId(profile)) && profile.getProfileId() == null) {

                        // Reached when a new profile (no id yet) uses a name the database already
                        // holds and getProfileId does not return "-1".
                        Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.profile_name_exists), Toast.LENGTH_LONG).show();

                    } else {
                        // Check if saving profile was successful
                        if (profileDb.saveProfile(profile, false, false, true)) {
                            // Closing only on success keeps the user's edits on screen after a
                            // failed save.
                            finish();


                        } else { // Show saving profile error

                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.error_db_profile), Toast.LENGTH_LONG).show();

                        }
                    }

                }
            });

            profileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Open storage activity to pick local image
                    pickImage();
                }
            });

            // Both date listeners share the one formatter and reach back into this activity's
            // views, flag and profile.
            startDateLayout.setOnClickListener(new StartDateClickListener(this, dateFormat));


            endDateLayout.setOnClickListener(new EndDateClickListener(this, dateFormat));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whitespace-only names count as empty; if reading the field throws, the name is treated as
     * present.
     */
    private boolean hasUserName() {
        try {
            if (userNameEditText.getText().toString().trim().isEmpty())
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // Mirror the bitmap horizontally and/or vertically
    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        // preScale by -1 on an axis mirrors along it; createBitmap with filtering on returns a new
        // bitmap of the same size.
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public Bitmap rotateBitmap(Bitmap source, float angle) {
        // Rotation turns the bounds, so a 90 or 270 degree turn of a 400x300 image yields 300x400.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    // Pick image from device storage or any local storage like SD Card
    public void pickImage() {
        try {
            // The request code 0 given below must match the check in onActivityResult.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
            // Clears a boolean flag under that key in the PARENTALCONTROL preferences as the
            // chooser opens.
            PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "IS_LOCKED_PADVISH", false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the stored dates in order: both present, start before end, start not before today.
     * Each date is repadded to yyyy/MM/dd and read as a yyyyMMdd number so numeric order equals
     * date order. Returns false with a toast on the first failure, and on any parse error.
     */
    final boolean validateDates() {
        String fromDate = "";
        String toDate = "";

        try {
            if (profile.getStartDate() == null) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_start_date_profile), Toast.LENGTH_LONG).show();
                return false;
            } else if (profile.getEndDate() == null) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_end_date_profile), Toast.LENGTH_LONG).show();
                return false;
            }

            String parts[] = profile.getStartDate().split("/");

            // Integer.valueOf drops leading zeros and the padding restores two digits, so
            // "2024/3/05" becomes "2024/03/05" and then 20240305.
            String month = String.valueOf(Integer.valueOf(parts[1]));
            if (String.valueOf(Integer.valueOf(parts[1])).length() < 2) {
                month = "0" + month;
            }
            String day = String.valueOf(Integer.valueOf(parts[2]));
            if (String.valueOf(Integer.valueOf(parts[2])).length() < 2) {
                day = "0" + day;
            }
            fromDate = parts[0] + "/" + month + "/" + day;

            Log.d("fromDate", profile.getStartDate());


            parts = profile.getEndDate().split("/");

            month = String.valueOf(Integer.valueOf(parts[1]));
            if (String.valueOf(Integer.valueOf(parts[1])).length() < 2) {
                month = "0" + month;
            }
            day = String.valueOf(Integer.valueOf(parts[2]));
            if (String.valueOf(Integer.valueOf(parts[2])).length() < 2) {
                day = "0" + day;
            }
            toDate = parts[0] + "/" + month + "/" + day;

            Log.d("toDate", profile.getEndDate());

            // Example: start 20240305 with end 20240310 passes the order test; end 20240305 fails
            // it and both labels reset.
            long fromLong = Long.parseLong(fromDate.replace("/", ""));
            long toLong = Long.parseLong(toDate.replace("/", ""));
            long calc = toLong - fromLong;
            // Today is formatted in the device locale, so its digits are turned into ASCII before
            // parsing.
            long today = Long.parseLong(ParentalUtils.toEnglishDigits(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date())).replace("/", ""));

            if (fromLong >= toLong) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_start_date_profile_end), Toast.LENGTH_LONG).show();

                // Only the labels reset; the stored dates in profile remain.
                startDateText.setText(getResources().getString(R.string.start_date));
                endDateText.setText(getResources().getString(R.string.end_date));
                return false;
            } else if (fromLong < today) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_start_date_profile_current), Toast.LENGTH_LONG).show();
                // A start before today resets only the start label.
                startDateText.setText(getResources().getString(R.string.start_date));
                return false;
            } else if (calc < 1) {
                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.profile_validate_start_end_date), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        try {
            activeInstance = null;
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10 is the request code this method handles, and the one it uses again below when asking
        // once more.
        if (requestCode == 10) {
            try {
                // Both storage permissions default to granted, so a permission absent from the
                // result does not count as denied.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        // Even with both granted, missing permissions are checked again and the
                        // runtime dialog reopened if any remain; onResume is then called directly
                        // to rerun its checks.
                        storageList = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);
                        if (storageList != null) {
                            DialogHelper.showRuntimePermissionDialog(this, -1);
                        }
                        onResume();
                    } else {
                        storageList = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);
                        // Asking again with code 10 brings the answer back into this same method.
                        ActivityCompat.requestPermissions(this, storageList.toArray(new String[storageList.size()]), 10);
                        // When neither permission will show a rationale, the user is sent to this
                        // app's settings page, and permissionPending turns false so onResume stops
                        // reopening the dialog.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.screen_permissions), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            permissionPending = false;
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionLogger.logException(null, ex);
            }
        }
    }

    @Override
    public void onDateSet(PersianDatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            // The picker's month is 0-based: it is raised to 1-based for the label, while
            // DateValue gets the original value back. Picking 1402, 6, 15 shows "1402/7/15" in
            // Persian digits, unpadded.
            monthOfYear++;
            DateValue date = new DateValue(year, (monthOfYear - 1), dayOfMonth);
            DateConverter converter = new DateConverter();

            // The picked Jalali values are converted to Gregorian for storage, while the label
            // shows the picked values unchanged.
            DateValue jc = converter.convertGMonthToJMonth(date);

            // The converted month is 0-based too, so one is added before padding to two digits, as
            // with the day.
            String month = String.valueOf((jc.getMonth() + 1));
            if (String.valueOf(jc.getMonth() + 1).length() < 2) {
                month = "0" + month;
            }
            String day = String.valueOf(jc.getDay());
            if (String.valueOf(jc.getDay()).length() < 2) {
                day = "0" + day;
            }

            String storedDate = String.valueOf(jc.getYear()) + "/" + month + "/" + day;

            String displayDate = ParentalUtils.toPersianDigits(year + "/" + monthOfYear + "/" + dayOfMonth);

            // The flag is set by the click listener before the dialog opens and cleared after a
            // start date, so later picks default to the end date. No range check runs here; it
            // happens on Save.
            if (pickingStartDate) {
                startDateText.setText(displayDate);
                profile.setStartDate(storedDate);
                pickingStartDate = false;
            } else {
                endDateText.setText(displayDate);
                profile.setEndDate(storedDate);
            }

        } catch (Exception e) {
            ExceptionLogger.logException("onDateSet", e);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check if we are returning from storage activity based on same arbitrary value we used to startActivityForResult
        if (requestCode == 0)
            try {
                // A cancelled chooser gives null data and leaves the avatar unchanged.
                if (data != null) {
                    if (data.getData() != null) {
                        // Retrieve local image bitmap
                        Uri targetUri = data.getData();
                        // The full bitmap comes from MediaStore, while a second stream over the
                        // same URI is read only for its EXIF orientation tag.
                        Bitmap selectedIcon = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), targetUri);
                        try (InputStream in = getContentResolver().openInputStream(targetUri)) {
                            ExifInterface ei = new ExifInterface(in);
                            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);

                            // Rotation and mirror values are undone; any other orientation value
                            // leaves the bitmap as decoded.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    selectedIcon = rotateBitmap(selectedIcon, 90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    selectedIcon = rotateBitmap(selectedIcon, 180);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    selectedIcon = rotateBitmap(selectedIcon, 270);
                                    break;
                                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                                    selectedIcon = flipBitmap(selectedIcon, true, false);
                                    break;
                                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                                    selectedIcon = flipBitmap(selectedIcon, false, true);
                                    break;
                                default:
                                    break;
                            }
                            // Center-cropped to 500x500 before display.
                            Bitmap localIcon = ThumbnailUtils.extractThumbnail(selectedIcon, 500, 500);
                            Drawable localDrawable = new BitmapDrawable(getResources(), localIcon);
                            profileIcon.setImageDrawable(localDrawable);
                            // Change icon button to trash button
                            iconPath = BitmapUtils.bitmapToString(BitmapUtils.drawableToBitmap(profileIcon.getDrawable()));
                            profile.setAvatar(iconPath);
                            // The trash icon marks that the next action tap clears the avatar.
                            actionButton.setImageResource(R.drawable.ic_trash_white);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                ExceptionLogger.logException("onActivityResult", e);
            }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // finish after super.onBackPressed makes sure the screen is closed.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            activeInstance = this;
            ParentalUtils.checking = true;
            LockController lock = new LockController();
            // The auto-lock check runs on every resume, before the permission and block checks.
            lock.checkAutoLock(getApplicationContext(), this, false);
            //Get a list of missing permissions
            storageList = ParentalUtils.getMissingPermissions(getApplicationContext(), -1);

            //See if there are still missing permissions
            if (storageList != null) {
                //Make sure permission is not already pending
                if (permissionPending) {
                    // Shown only while permissionPending is true; after the user is sent to
                    // settings it is no longer reopened here.
                    DialogHelper.showRuntimePermissionDialog(this, -1);
                }
            } else {
                //Dismiss any existing dialogs
                DialogHelper.dismissRuntimePermissionDialog();
            }

            //Go ahead and check if the block is active
            if (ParentalUtils.blockActive)
                finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
