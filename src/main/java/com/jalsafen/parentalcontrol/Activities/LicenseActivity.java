/*
 * Shows the license screen and its activation form. The stored license status decides what
 * appears: a trial-days message, an actions panel, or a list of licensed entries. The user can
 * type or paste a code of five groups, which is checked with StatusRepository and then sent,
 * together with the device id, to the Communication service. onCreate binds the views before
 * anything uses them, then opens data access, fills the texts, reads the device id and attaches
 * the listeners. onResume applies the saved language again and picks the layout from the status.
 * The static instance field is set while the screen is in the foreground, and the inputMode flag
 * and the shared repeat counter drive code entry and focus moves between the five fields.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.LicenseAdapter;
import app.net.connectivity.ConnectivityChecker;
import app.applist.LockController;
import app.applist.StatusRepository;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.AppRecord;
import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.Libraries.APEditTextCallback;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LicenseActivity extends AppCompatActivity {
    /**
     * Opened in initManagers and wrapped by repository, which supplies the license list and the
     * status lookups. If construction throws, both stay null, and later calls that use repository
     * then fail inside their own try blocks.
     */
    private ParentalDatabaseHelper manager;
    public AppDataAccess repository;

    /**
     * Static, so the list and its adapter are shared across Activity objects. updateAdapter
     * replaces the adapter each time it finds a non-empty license list.
     */
    public static ListView listAppsLicense;
    public static LicenseAdapter licenseAdapter;
    /**
     * Set in onCreate and onResume and cleared in onPause and onBackPressed, so it is non-null
     * only while this screen is in front. getCurrent returns it.
     */
    public static com.jalsafen.parentalcontrol.Activities.LicenseActivity instance;
    TextView labelLicenseText;
    TextView txtSysId;
    TextView txtTitle;
    TextView txtPinCodeTitle;
    APEditTextCallback edUser, edPass, edPhone, edEmail, edCode;
    /**
     * True while the five-field code entry is showing. The activation button then submits instead
     * of opening the fields, back returns to the normal view instead of closing, and onResume
     * leaves the layout as it is.
     */
    public boolean inputMode = false;
    WebView webView;
    ProgressBar progressBar;
    public Button deleteAppButton;
    public Button buyLicense;
    public Button btnPinCode;
    public Button userActionButton;
    public LinearLayout mainlayout;
    public LinearLayout listlayout;
    public LinearLayout buttonlayout , juserActionlayout;
    public LinearLayout activationlayout ,editmode;
    /**
     * Counter shared by the five key listeners. Every text change resets it to 0, so it only
     * counts delete presses since the last change to the text; reaching 2 moves focus to the
     * previous field.
     */
    int repeat = 0;
    /**
     * imei holds the Android id read in loadDeviceId, and sigKey the code formatted from it. Both
     * go into the registration request, and sigKey is shown as the system id.
     */
    String imei, sigKey;
    /**
     * Guard for edCode's text watcher: it stops the truncating setText, which fires that watcher
     * again, from truncating a second time.
     */
    private boolean ischanged = true;
    /**
     * Last status value that onResume wrote for cases 1, 6 and 7. The back button and the actions
     * button branch on it. Case 0 leaves the earlier value in place.
     */
    int licenseState = 0;
    String langCode;
    List<String> permissionList;

    /**
     * Returns the foreground instance, or null after the screen has paused or handled back.
     * onResume uses it as the context for some localized strings right after setting it.
     */
    public static com.jalsafen.parentalcontrol.Activities.LicenseActivity getCurrent() {
        return instance;
    }

    /**
     * Must run before onResume, which passes repository to StatusRepository.getLicenseStatus. An
     * exception here is only printed, and both fields stay null.
     */
    private void initManagers() {
        try {
            manager = new ParentalDatabaseHelper(getApplicationContext());
            repository = new AppDataAccess(manager, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds every view this screen uses. It runs first in onCreate's setup because
     * setLocalizedTexts, setLoading and all the listeners dereference these fields. A failed cast
     * is logged, and the views after it stay null.
     */
    private void setValue() {
        try {
            webView = (WebView) findViewById(R.id.license_webView);
            progressBar = (ProgressBar) findViewById(R.id.license_progressBar);
            deleteAppButton =(Button) findViewById(R.id.deleteApp_button);
            userActionButton = (Button) findViewById(R.id.licenseUserAction_button);
            buyLicense = (Button) findViewById(R.id.licenseAction_button);
            edUser = (APEditTextCallback) findViewById(R.id.partOne_editText);
            edPass = (APEditTextCallback) findViewById(R.id.partTwo_editText);
            edPhone = (APEditTextCallback) findViewById(R.id.partThree_editText);
            edEmail = (APEditTextCallback) findViewById(R.id.partFour_editText);
            edCode = (APEditTextCallback) findViewById(R.id.partFive_editText);
            btnPinCode = (Button) findViewById(R.id.licenseActivation_button);
            mainlayout = (LinearLayout) findViewById(R.id.license_main_linearLayout);
            listlayout = (LinearLayout) findViewById(R.id.listLicense_linearLayout);
            editmode = (LinearLayout) findViewById(R.id.license_code_linearLayout);
            buttonlayout = (LinearLayout) findViewById(R.id.license_button_linearlayout);
            juserActionlayout = (LinearLayout) findViewById(R.id.licenseUserAction_linearlayout);
            activationlayout = (LinearLayout) findViewById(R.id.activation_linearLayout);
            labelLicenseText = (TextView) findViewById(R.id.textLicense_TextView);
            txtSysId = (TextView) findViewById(R.id.sysId_textView);
            txtTitle = (TextView) findViewById(R.id.page_name);
            txtPinCodeTitle = (TextView) findViewById(R.id.insert_license_textView);
            listAppsLicense = (ListView) findViewById(R.id.license_listView);
            // A divider height of zero removes the separator lines between license rows.
            listAppsLicense.setDividerHeight(0);
        } catch (Exception ex) {
            ExceptionLogger.logException("setValue license page", ex);
        }
    }
    /**
     * Reads the Android id and derives sigKey from it with formatActivationCode. If the first call
     * throws, both fields keep their previous values.
     */
    public void loadDeviceId() {
        try {
            this.imei = ParentalUtils.getAndroidId(this.getApplicationContext());
            sigKey = ParentalUtils.formatActivationCode(imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Swaps the progress bar and the activation button so only one is visible. Pass true while a
     * registration request is running and false to let the user press the button again.
     */
    public void setLoading(boolean state) {
        try {
            if (state) {
                progressBar.setVisibility(View.VISIBLE);
                btnPinCode.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                btnPinCode.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the fixed labels with strings resolved for the saved language. The system id starts
     * out with 0 and is replaced with sigKey in onResume.
     */
    public void setLocalizedTexts(){
        try {
            txtTitle.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.license_managere));
            txtPinCodeTitle.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_license));
            labelLicenseText.setText(ParentalUtils.getLocalizedString(getApplicationContext() , R.string.buy_license_details));
            buyLicense.setText(ParentalUtils.getLocalizedString(getApplicationContext() , R.string.buy_license));
            deleteAppButton.setText(ParentalUtils.getLocalizedString(getApplicationContext() , R.string.uninstall));
            userActionButton.setText(ParentalUtils.getLocalizedString(getApplicationContext() , R.string.actions));
            btnPinCode.setText(ParentalUtils.getLocalizedString(getApplicationContext() , R.string.license_activation));
            txtSysId.setText(ParentalUtils.getLocalizedString(getApplicationContext() , R.string.sysId , 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Rebuilds the layout when onResume has no dedicated case for the status, and after leaving
     * code entry. A non-empty license list switches to list view. Otherwise the stored status size
     * picks the trial message for 0 or the buy message for 1, and any other size leaves the views
     * unchanged.
     */
    public void updateAdapter(){
        try {
            int state ;
                // A LANGUAGE value of 1 selects English and any other value selects Persian.
                // onCreate and onResume make the same choice, so a change of language takes effect
                // on the next of these calls.
                int currentLanguage = PrefsHelper.getInt(this.getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
                if (currentLanguage == 1) {
                    Locale myLocale = new Locale("en");
                    LocaleSwitcher.setAppLocale(this, myLocale.getLanguage());
                } else {
                    Locale myLocale = new Locale("fa");
                    LocaleSwitcher.setAppLocale(this, myLocale.getLanguage());
                }


                List<AppRecord> licenseList = repository.getLicenseManagerList(getApplicationContext());
                if(licenseList != null && licenseList.size() != 0){
                    inputMode = false;
                    listlayout.setVisibility(View.VISIBLE);
                    labelLicenseText.setVisibility(View.GONE);
                    editmode.setVisibility(View.GONE);
                    // A new adapter is built on every call instead of reusing the static one, so
                    // the list shows the latest repository query.
                    licenseAdapter = new LicenseAdapter(getApplicationContext(),licenseList);
                    listAppsLicense.setAdapter(licenseAdapter);
                    licenseAdapter.notifyDataSetChanged();



            }
                else {
                    // Reads the stored status, whereas onResume asks getLicenseStatus with the
                    // repository.
                    state = StatusRepository.getStoredStatus(getApplicationContext()).getSize();
                    switch (state) {
                        case 0:
                            // The remaining days are written in the digit script of the chosen
                            // language: 3 days shows as a Latin 3 when LANGUAGE is 1 and as a
                            // Persian digit otherwise.
                            long trialDays = StatusRepository.getTrialDaysLeft(getApplicationContext());
                            String showTrialDays;
                            if(currentLanguage == 1){
                                showTrialDays = ParentalUtils.toEnglishDigits(String.valueOf(trialDays));
                            }
                            else{
                                showTrialDays = ParentalUtils.toPersianDigits(String.valueOf(trialDays));
                            }
                            labelLicenseText.setVisibility(View.VISIBLE);
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.trial_license_details, showTrialDays));
                            buttonlayout.setVisibility(View.VISIBLE);
                            juserActionlayout.setVisibility(View.GONE);
                            buyLicense.setVisibility(View.VISIBLE);
                            activationlayout.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            editmode.setVisibility(View.GONE);
                            listlayout.setVisibility(View.GONE);
                            labelLicenseText.setVisibility(View.VISIBLE);
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.buy_license_details));
                            break;

                    }
                }
        }
        catch (Exception ex){
            ExceptionLogger.logException("updateAdapter license list" , ex);
        }
    }

    /**
     * Takes a View so it can act as a click handler. It goes through onBackPressed, so both back
     * paths share the same input-mode handling.
     */
    public void goback(View view) {
        try {
            onBackPressed();
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Outside code entry the screen closes. For license states 1, 5, 6 and 7 the resumed
            // MainActivity is finished too, so going back does not land on the main screen in
            // those states.
            if (!inputMode) {
                finish();
                switch (licenseState){
                    case 1:
                        MainActivity.resumedInstance.finish();
                        break;
                    case 5:
                        MainActivity.resumedInstance.finish();
                        break;
                    case 6:
                        MainActivity.resumedInstance.finish();
                        break;
                    case 7:
                        MainActivity.resumedInstance.finish();
                        break;
                }
                super.onBackPressed();
            }
            else{
                inputMode = false;
                webView.setVisibility(View.GONE);
                mainlayout.setVisibility(View.VISIBLE);
                editmode.setVisibility(View.GONE);
                buyLicense.setVisibility(View.VISIBLE);
                updateAdapter();
            }
            // Cleared on both branches, even when only code entry was left. onResume sets it again
            // on the next resume.
            instance = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
                // The locale is switched before setContentView, so the layout is inflated after
                // the switch. A failure here is printed and setup continues.
                int currentLanguage = PrefsHelper.getInt(this.getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
                if (currentLanguage == 1) {
                    Locale myLocale = new Locale("en");
                    LocaleSwitcher.setAppLocale(this, myLocale.getLanguage());
                } else {
                    Locale myLocale = new Locale("fa");
                    LocaleSwitcher.setAppLocale(this, myLocale.getLanguage());
                }
            }catch (Exception ex){
                ex.printStackTrace();
        }
        try {
            // Published before setContentView, so getCurrent is non-null for the rest of setup.
            instance = this;
            setContentView(R.layout.activity_license);
            langCode = Locale.getDefault().getDisplayLanguage().toString();

            Window window = getWindow();

            // setStatusBarColor only takes effect when the translucent status flag is cleared and
            // the window draws the system bar backgrounds, so these two calls come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            // Order matters. Views are bound first, then data access is opened, then texts are
            // set, then the device id is read, and only then are listeners attached to the bound
            // views.
            setValue();

            initManagers();

            setLocalizedTexts();

            loadDeviceId();
            buyLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection, a dialog is shown instead of opening the browser. It
                    // is skipped if one is already on screen, so repeated taps do not stack
                    // dialogs.
                    if(!ConnectivityChecker.isConnected()) {
                        if (DialogHelper.connectionDialog == null || !DialogHelper.connectionDialog.isShowing())
                            DialogHelper.showConnectionDialog(LicenseActivity.this, false);
                        return;
                    }
                    String url = "https://vendor.example/fa-ir/home/parental-control";
                    // The purchase page opens through an ACTION_VIEW intent, so whichever app
                    // handles web links shows it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            // One button serves two steps. The first press opens and empties the five entry
            // fields; the second validates and submits them. The license list is hidden on both
            // presses.
            btnPinCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listlayout.setVisibility(View.GONE);
                        if (!inputMode) {
                            inputMode = true;

                            editmode.setVisibility(View.VISIBLE);
                            labelLicenseText.setVisibility(View.GONE);
                            buyLicense.setVisibility(View.GONE);
                            // The fields are emptied each time entry opens, so a code from an
                            // earlier attempt is not resubmitted.
                            edUser.getText().clear();
                            edPass.getText().clear();
                            edPhone.getText().clear();
                            edEmail.getText().clear();
                            edCode.getText().clear();
                        } else {
                            String txt1 = edUser.getText().toString();
                            String txt2 = edPass.getText().toString();
                            String txt3 = edPhone.getText().toString();
                            String txt4 = edEmail.getText().toString();
                            String txt5 = edCode.getText().toString();
                            // An empty first group gets its own message. Any other short group is
                            // caught by the length check below.
                            if (txt1.length() == 0) {
                                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.input_license), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Every group needs at least five characters; longer groups pass this
                            // check. For example, groups of 5, 5, 4, 5 and 5 characters stop at
                            // this toast.
                            if (txt1.length() < 5 || txt2.length() < 5 || txt3.length() < 5 || txt4.length() < 5 || txt5.length() < 5) {
                                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.input_license_low), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Joined with hyphens and uppercased: ab12c and de34f as the first two
                            // groups begin the code as AB12C-DE34F. Five groups of five give 29
                            // characters, which is the length the paste handlers look for.
                            String txt = txt1 + "-" + txt2 + "-" + txt3 + "-" + txt4 + "-" + txt5;
                            txt = txt.toUpperCase();
                            // Checks the format before any network use. Only a code that passes
                            // reaches the connectivity check and the service.
                            boolean result = StatusRepository.isValidLicense(txt);
                            if(!result){
                                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.license_invalid), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Checked only after the code passes validation. setLoading(false)
                            // keeps the activation button visible so the user can retry.
                            if(!ConnectivityChecker.isConnected()) {
                                setLoading(false);
                                if (DialogHelper.connectionDialog == null || !DialogHelper.connectionDialog.isShowing())
                                    DialogHelper.showConnectionDialog(LicenseActivity.this, false);
                                return;
                            }
                            // Loading stays on until something calls setLoading(false). In this
                            // file that happens in onResume's status branches and in the exception
                            // handler below.
                            setLoading(true);
                            // The Communication service gets action "5" and three extras: the
                            // code, the Android id and sigKey. Each is stored under a key that
                            // ParentalUtils.translate produces from an AppConstants value.
                            Intent registerService = new Intent(getApplicationContext(), Communication.class);
                            registerService.setAction(String.valueOf(5));
                            Bundle b = new Bundle();
                            b.putString(ParentalUtils.translate(getApplicationContext(), AppConstants.licenseKey), txt);
                            b.putString(ParentalUtils.translate(getApplicationContext(), AppConstants.imeiKey), imei);
                            b.putString(ParentalUtils.translate(getApplicationContext(), AppConstants.systemSigKey), sigKey);
                            registerService.putExtras(b);
                            startService(registerService);
                        }
                    } catch (Exception ex) {
                        setLoading(false);
                        ex.printStackTrace();
                    }
                }
            });


            // Focus starts on the first group.
            edUser.requestFocus();

            edUser.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Once the first group reaches five characters, focus moves to the second. Any
                    // edit resets the delete counter.
                    if (s.length() > 4) {
                        edPass.requestFocus();
                    }
                    repeat = 0;
                }
            });

            edUser.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // On key down of any non-delete key while the field already holds exactly five
                    // characters, the character is appended to the next field and focus moves
                    // there, so typing carries over between groups. Returning false passes the
                    // event on to default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode != KeyEvent.KEYCODE_DEL) {
                            if (edUser.getText().length() != 5)
                                return false;

                            char c = (char) event.getUnicodeChar();
                            repeat++;
                            edPass.requestFocus();
                            edPass.append("" + c);
                        }
                    }

                    return false;
                }
            });
            edPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 4) {
                        edPhone.requestFocus();
                    }
                    repeat = 0;
                }
            });
            edPass.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete is counted on key up, after the key-down deletion has already reset
                    // the counter through afterTextChanged. So with the cursor at position 0, only
                    // deletes that change nothing add up. Deleting the last character gives 1, and
                    // the next delete gives 2, which moves to the end of edUser.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (edPass.getSelectionStart() == 0) {
                                repeat++;
                                if (repeat == 2) {
                                    repeat = 0;
                                    edUser.requestFocus();
                                    edUser.setSelection(edUser.getText().length());
                                }
                            }
                        }
                    }
                    // The same forward jump as in edUser, here into edPhone.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode != KeyEvent.KEYCODE_DEL) {
                            if (edPass.getText().length() != 5)
                                return false;
                            repeat++;
                            char c = (char) event.getUnicodeChar();
                            edPhone.requestFocus();
                            edPhone.append("" + c);
                        }
                    }
                    return false;
                }
            });

            edPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Five characters move focus to edEmail.
                    if (s.length() > 4) {
                        edEmail.requestFocus();
                    }
                    repeat = 0;
                }
            });

            edPhone.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The same rules as in edPass, one field later. Two deletes at the start go
                    // back to edPass, and a sixth character goes forward into edEmail.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (edPhone.getSelectionStart() == 0) {
                                repeat++;
                                if (repeat == 2) {
                                    repeat = 0;
                                    edPass.requestFocus();
                                    edPass.setSelection(edPass.getText().length());
                                }
                            }
                        }
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode != KeyEvent.KEYCODE_DEL) {
                            if (edPhone.getText().length() != 5)
                                return false;
                            repeat++;
                            char c = (char) event.getUnicodeChar();
                            edEmail.requestFocus();
                            edEmail.append("" + c);
                        }
                    }
                    return false;
                }
            });

            edEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    int len = s.length();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Five characters move focus to edCode, the last group, which has no forward
                    // jump.
                    if (s.length() > 4) {
                        edCode.requestFocus();
                    }
                    repeat = 0;
                }
            });

            edEmail.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Two deletes at the start go back to edPhone, and a sixth character goes into
                    // edCode.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (edEmail.getSelectionStart() == 0) {
                                repeat++;
                                if (repeat == 2) {
                                    repeat = 0;
                                    edPhone.requestFocus();
                                    edPhone.setSelection(edPhone.getText().length());
                                }
                            }
                        }
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode != KeyEvent.KEYCODE_DEL) {
                            if (edEmail.getText().length() != 5)
                                return false;
                            repeat++;
                            char c = (char) event.getUnicodeChar();
                            edCode.requestFocus();
                            edCode.append("" + c);
                        }
                    }
                    return false;
                }
            });


            edCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // edCode limits its own length. When one change inserts five or more
                    // characters, the text is replaced with its first five. That replacement fires
                    // this watcher again with count 5, which only flips ischanged back and ends
                    // the recursion. For example, inserting ABCDEFG gives count 7, ischanged goes
                    // from true to false and the text becomes ABCDE; the nested call sees count 5
                    // and sets ischanged back to true.
                    if (count > 4) {
                        if (ischanged) {
                            ischanged = false;
                            edCode.setText(s.subSequence(0, 5));
                        }
                        else {
                            ischanged = true;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    repeat = 0;
                }
            });

            edCode.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // There is no cursor check here. A delete that leaves edCode empty jumps back
                    // to edEmail at once, because the length test matches on the same key up.
                    // Otherwise a second delete that changes nothing also jumps back.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            repeat++;
                            if (repeat == 2 || edCode.getText().toString().length() == 0) {
                                repeat = 0;
                                edEmail.requestFocus();
                                edEmail.setSelection(edEmail.getText().length());
                            }
                        }
                    }
                    return false;
                }
            });

            // Fetched once and shared by the five paste listeners below.
            final ClipboardManager clipboard = (ClipboardManager) this.getSystemService(this.CLIPBOARD_SERVICE);
            // A paste into any group reads the whole clipboard. Text of exactly 29 characters, the
            // length of a full code, is trimmed, split on hyphens and spread over the five fields.
            // If it splits into fewer than five parts or the clipboard holds no text, the
            // exception is caught and printed, and any fields already set keep their new text.
            edUser.setOnPasteListener(new APEditTextCallback.PasteListener() {
                @Override
                public void onPaste() {
                    try {
                        String text = clipboard.getText().toString();
                        if (text.length() == 29) {
                            String values[] = text.trim().split("-");
                            edUser.setText(values[0]);
                            edPass.setText(values[1]);
                            edPhone.setText(values[2]);
                            edEmail.setText(values[3]);
                            edCode.setText(values[4]);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            // The same handler as on edUser, so pasting works from the second group too.
            edPass.setOnPasteListener(new APEditTextCallback.PasteListener() {
                @Override
                public void onPaste() {
                    try {
                        String text = clipboard.getText().toString();
                        if (text.length() == 29) {
                            String values[] = text.trim().split("-");
                            edUser.setText(values[0]);
                            edPass.setText(values[1]);
                            edPhone.setText(values[2]);
                            edEmail.setText(values[3]);
                            edCode.setText(values[4]);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // The same paste handling, attached to the third group.
            edPhone.setOnPasteListener(new APEditTextCallback.PasteListener() {
                @Override
                public void onPaste() {
                    try {
                        String text = clipboard.getText().toString();
                        if (text.length() == 29) {
                            String values[] = text.trim().split("-");
                            edUser.setText(values[0]);
                            edPass.setText(values[1]);
                            edPhone.setText(values[2]);
                            edEmail.setText(values[3]);
                            edCode.setText(values[4]);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            // The same paste handling, attached to the fourth group.
            edEmail.setOnPasteListener(new APEditTextCallback.PasteListener() {
                @Override
                public void onPaste() {
                    try {
                        String text = clipboard.getText().toString();
                        if (text.length() == 29) {
                            String values[] = text.trim().split("-");
                            edUser.setText(values[0]);
                            edPass.setText(values[1]);
                            edPhone.setText(values[2]);
                            edEmail.setText(values[3]);
                            edCode.setText(values[4]);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            // The same paste handling on the last group. Its five-character part goes through
            // edCode's truncating watcher unchanged.
            edCode.setOnPasteListener(new APEditTextCallback.PasteListener() {
                @Override
                public void onPaste() {
                    try {
                        String text = clipboard.getText().toString();
                        if (text.length() == 29) {
                            String values[] = text.trim().split("-");
                            edUser.setText(values[0]);
                            edPass.setText(values[1]);
                            edPhone.setText(values[2]);
                            edEmail.setText(values[3]);
                            edCode.setText(values[4]);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            deleteAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens LoginActivity in a new task with the uninstall-mode extra set to true,
                    // instead of uninstalling from this screen.
                    Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(AppConstants.isUninstallMyAppModeKey,true);
                    startActivity(intent);
                }
            });
            userActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the actions panel with the buy and activate buttons and picks the
                    // explanation from licenseState. States 1 and 7 show the general buy text, 5
                    // and 6 the license-specific text, and any other value keeps the current text.
                    juserActionlayout.setVisibility(View.GONE);
                    buttonlayout.setVisibility(View.VISIBLE);

                    switch (licenseState){
                        case 1:
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.buy_license_details));
                            break;
                        case 6:
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.buy_license_details_license));
                            break;
                        case 7:
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.buy_license_details));
                            break;
                        case 5:
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.buy_license_details_license));
                            break;
                        default:
                            break;
                    }

                }
            });
        } catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Clearing instance here means getCurrent returns null whenever another screen is in
            // front.
            super.onPause();
            instance = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles only request code 10, the same code this method uses when it asks again. Each of
        // the three permissions starts out as granted and is overwritten by the results, so one
        // the request did not include counts as granted. An empty result array, as in an
        // interrupted request, does nothing.
        if (requestCode == 10) {
            try {
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the required permissions
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        // When all three are granted, the runtime permission dialog still opens if
                        // group 9 reports missing permissions. The layout is then refreshed by
                        // calling onResume directly, and the device id is read again.
                        if ((permissionList = ParentalUtils.getMissingPermissions(getApplicationContext(), 9)) != null) {
                            DialogHelper.showRuntimePermissionDialog(this, 9);
                        }
                        onResume();
                        loadDeviceId();
                    } else {
                        // When any is denied, the missing group 9 permissions are requested again
                        // under code 10. If the system would show a rationale for none of the
                        // three, a toast explains, and the app's details page in Settings opens so
                        // the user can grant them there.
                        permissionList = ParentalUtils.getMissingPermissions(getApplicationContext(), 9);
                        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 10);
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.screen_permissions), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }

                }

            } catch (Exception ex) {
                ExceptionLogger.logException("", ex);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each resume publishes instance again, sets ParentalUtils.checking and runs the
            // auto-lock check before any layout work.
            instance = this;
            ParentalUtils.checking = true;
            new LockController().checkAutoLock(getApplicationContext(), this, false);
            {
                int currentLanguage = PrefsHelper.getInt(this.getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
                if (currentLanguage == 1) {
                    Locale myLocale = new Locale("en");
                    LocaleSwitcher.setAppLocale(this, myLocale.getLanguage());
                } else {
                    Locale myLocale = new Locale("fa");
                    LocaleSwitcher.setAppLocale(this, myLocale.getLanguage());
                }
                // Replaces the 0 placeholder from setLocalizedTexts with sigKey, which
                // loadDeviceId filled in during onCreate.
                txtSysId.setText(ParentalUtils.getLocalizedString(this.getApplicationContext() , R.string.sysId , sigKey));
                // Skipped during code entry, so coming back to the screen mid-entry keeps the
                // entry view and the typed groups.
                if (!inputMode) {
                    AppRecord status = StatusRepository.getLicenseStatus(this, repository);
                    // The status size selects the layout. Size 0 shows the trial view; 1, 6 and 7
                    // show the actions panel and store the value in licenseState; any other value
                    // falls through to updateAdapter.
                    switch (status.getSize()) {
                        case 0:
                            long trialDays = StatusRepository.getTrialDaysLeft(getApplicationContext());
                            String showTrialDays;
                            if (currentLanguage == 1) {
                                showTrialDays = ParentalUtils.toEnglishDigits(String.valueOf(trialDays));
                            } else {
                                showTrialDays = ParentalUtils.toPersianDigits(String.valueOf(trialDays));
                            }

                            // Below zero days, the actions panel and its text replace the buttons.
                            // Zero or more days shows the trial text with the count; for example,
                            // 4 appears as 4 in the chosen digit script.
                            if (trialDays < 0) {
                                juserActionlayout.setVisibility(View.VISIBLE);
                                buttonlayout.setVisibility(View.GONE);
                                // getCurrent is this Activity here, because instance was set at
                                // the top of onResume.
                                labelLicenseText.setText(ParentalUtils.getLocalizedString(getCurrent(), R.string.action_license_details));
                            } else {
                                buttonlayout.setVisibility(View.VISIBLE);
                                juserActionlayout.setVisibility(View.GONE);
                                labelLicenseText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.trial_license_details, showTrialDays));
                            }
                            labelLicenseText.setVisibility(View.VISIBLE);
                            buyLicense.setVisibility(View.VISIBLE);
                            activationlayout.setVisibility(View.VISIBLE);
                            setLoading(false);
                            break;
                        case 1:
                            juserActionlayout.setVisibility(View.VISIBLE);
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getCurrent(), R.string.action_license_details));
                            buttonlayout.setVisibility(View.GONE);
                            editmode.setVisibility(View.GONE);
                            listlayout.setVisibility(View.GONE);
                            labelLicenseText.setVisibility(View.VISIBLE);
                            // Remembered for onBackPressed and the actions button.
                            licenseState = 1;
                            setLoading(false);
                            break;
                        case 6:
                            juserActionlayout.setVisibility(View.VISIBLE);
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getCurrent(), R.string.action_license_details));
                            buttonlayout.setVisibility(View.GONE);
                            editmode.setVisibility(View.GONE);
                            listlayout.setVisibility(View.GONE);
                            labelLicenseText.setVisibility(View.VISIBLE);
                            licenseState = 6;
                            setLoading(false);
                            break;
                        case 7:
                            juserActionlayout.setVisibility(View.VISIBLE);
                            buttonlayout.setVisibility(View.GONE);
                            setLoading(false);
                            editmode.setVisibility(View.GONE);
                            listlayout.setVisibility(View.GONE);
                            labelLicenseText.setVisibility(View.VISIBLE);
                            labelLicenseText.setText(ParentalUtils.getLocalizedString(getCurrent(), R.string.action_license_details));
                            licenseState = 7;
                            break;
                        default:
                            updateAdapter();
                            break;
                    }
                }

                // This runs on every resume. Missing
                // permissions of group 9 show the permission dialog, otherwise any open alert is
                // closed.
                if ((permissionList = ParentalUtils.getMissingPermissions(getApplicationContext(), 9)) != null) {
                    DialogHelper.showRuntimePermissionDialog(this, 9);
                } else {
                    DialogHelper.closeAlertActivity();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
