/*
 * Lets the user replace the app's parent lock, either a number password or a drawn pattern, after
 * proving the current lock. The stored lock comes from AppDataAccess.getParent() as a ListEntry:
 * its sort order holds the lock type and its title holds the hashed secret. onCreate loads it, and
 * onResume loads it again. The two type buttons set selectedMode and show the current-password
 * field or the pattern grid. The save button and the gesture callback then go through
 * checkPassword, which compares a hash with the stored title and keeps it in currentPassword, and
 * through savePassword, which validates the new secret and hands the old hash plus the changed
 * entry to updateParentPassword.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.applist.AnalyticsTracker;
import app.applist.LockController;
import app.constants.AesUtil;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.ListEntry;

import com.jalsafen.parentalcontrol.R;
import com.takwolf.android.lock9.Lock9View;

import java.util.Arrays;

public class LoginActionActivity extends AppCompatActivity {
    public LinearLayout selectionLayout;
    public LinearLayout patternLayout;
    public LinearLayout currentPasswordLayout;
    public LinearLayout registerPasswordLayout;
    public LinearLayout registerConfirmLayout;
    public Button saveButton;
    public TextView promptText;
    public TextView headerText;
    public Button passwordNumberButton;
    public Button passwordPatternButton;
    ImageView backButton;
    EditText currentPassEdit;
    EditText newPassEdit;
    EditText confirmPassEdit;
    /**
     * The stored parent lock. getSortOrder() is the current lock type (1 number, 2 pattern) and
     * getTitle() is the hashed secret. savePassword changes this object in place before writing it
     * back.
     */
    ListEntry passwordSettings;
    AppDataAccess passwordStore;
    Lock9View patternLockView;
    Lock9View patternConfirmLockView;
    ParentalDatabaseHelper dbHelper;
    // pattern step: 0 check current, 1 first new pattern, 2 and 3 confirm new pattern
    int mode = 0;
    // lock type chosen by the user: 1 number password, 2 pattern
    public int selectedMode = 0;
    /**
     * In the save handler this briefly holds the typed text. After checkPassword matches, it holds
     * the stored hash, and savePassword passes that hash to updateParentPassword as the old
     * secret.
     */
    String currentPassword = null;
    /**
     * String form of the first new pattern drawn in mode 1, for example "[1, 2, 3]" for nodes {1,
     * 2, 3}. The mode 2 drawing must equal it before savePassword stores anything.
     */
    String firstPattern = null;
    boolean hasPendingAction = false;
    boolean isPendingReset = false;
    boolean isLockedOut = false;
    /**
     * Points to this activity from onResume until onPause or the final back press.
     */
    public static LoginActionActivity instance;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_action);
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // Status bar styling has its own try, so a failure here is logged without skipping
                // the view binding and listeners below.
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setStatusBarColor exists only from API 21, so older devices keep the default bar
                // color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(ContextCompat.getColor(LoginActionActivity.this, R.color.status_bar));
                }
            } catch (Exception ex) {
                ExceptionLogger.logException(null, ex);
            }
            bindViews();
            refreshTexts();
            dbHelper = new ParentalDatabaseHelper(getApplicationContext());
            passwordStore = new AppDataAccess(dbHelper, getApplicationContext());
            // Every branch below reads this entry's sort order as the stored lock type and
            // compares it with selectedMode to pick a flow.
            this.passwordSettings = passwordStore.getParent();

            // Keeps the current-password field hidden until a lock type is picked, or until
            // onResume takes the serverPasswordKey path.
            currentPasswordLayout.setVisibility(View.GONE);


            // Picks the number password. With a stored number password (sort order 1), the
            // current, new and confirm fields all show together, and save finishes in one step.
            // With a stored pattern (2), the grid opens at mode 0, so the current pattern must be
            // drawn first; checkPassword then opens the new number fields.
            passwordNumberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedMode = 1;
                    if (passwordSettings.getSortOrder() == selectedMode && passwordSettings.getSortOrder() == 1) {
                        currentPasswordLayout.setVisibility(View.VISIBLE);
                        registerPasswordLayout.setVisibility(View.VISIBLE);
                        registerConfirmLayout.setVisibility(View.VISIBLE);
                        selectionLayout.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                    } else if (passwordSettings.getSortOrder() != selectedMode && passwordSettings.getSortOrder() == 1) {
                        currentPasswordLayout.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                        selectionLayout.setVisibility(View.GONE);
                        saveButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn));
                        promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_user_pass));
                    } else if (passwordSettings.getSortOrder() == selectedMode && passwordSettings.getSortOrder() == 2) {
                        promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.showcase_content_text_password));
                        selectionLayout.setVisibility(View.GONE);
                        registerPasswordLayout.setVisibility(View.VISIBLE);
                        registerConfirmLayout.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                        mode = 0;
                    } else if (passwordSettings.getSortOrder() != selectedMode && passwordSettings.getSortOrder() == 2) {
                        promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.current_pattern));
                        patternLayout.setVisibility(View.VISIBLE);
                        selectionLayout.setVisibility(View.GONE);
                        mode = 0;
                    }
                }
            });
            // Picks the pattern. Unless the stored lock is a number password, the grid shows at
            // once, and with a stored pattern mode is reset to 0 so the first drawing is checked
            // against the current pattern. With a stored number password, the current-password
            // field and an OK button appear instead, and the grid opens only after save verifies
            // that password.
            passwordPatternButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedMode = 2;
                    if (passwordSettings.getSortOrder() != 1) {
                        selectionLayout.setVisibility(View.GONE);
                        patternLayout.setVisibility(View.VISIBLE);
                    }
                    if (passwordSettings.getSortOrder() == selectedMode && passwordSettings.getSortOrder() == 1) {
                        currentPasswordLayout.setVisibility(View.GONE);
                        registerPasswordLayout.setVisibility(View.VISIBLE);
                        registerConfirmLayout.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.GONE);
                    } else if (passwordSettings.getSortOrder() != selectedMode && passwordSettings.getSortOrder() == 1) {
                        currentPasswordLayout.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                        selectionLayout.setVisibility(View.GONE);
                        saveButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.ok_btn));
                        promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.insert_user_pass));
                    } else if (passwordSettings.getSortOrder() == selectedMode && passwordSettings.getSortOrder() == 2) {
                        promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.current_pattern));
                        mode = 0;
                    } else if (passwordSettings.getSortOrder() != selectedMode) {
                        passwordSettings.getSortOrder();
                    }
                }
            });


            // Handles the number-password flows by comparing the stored type with selectedMode. A
            // stored pattern with the pattern selected matches none of these branches, because
            // that flow ends in the gesture callback.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Number to number: the typed current password is hashed and checked, and
                        // then savePassword reads the new and confirm fields. savePassword shows
                        // its own success toast and calls finish, and this branch then opens
                        // LoginActivity.
                        if (passwordSettings.getSortOrder() == selectedMode && passwordSettings.getSortOrder() == 1) {
                            currentPassword = currentPassEdit.getText().toString();
                            if (currentPassword.isEmpty()) {
                                Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.insert_user_pass), Toast.LENGTH_LONG).show();
                                return;
                            }
                            String hashedPassword = AesUtil.sha1Hash(currentPassword);
                            if (!checkPassword(hashedPassword, false)) return;
                            // The argument is not used on the number path, because savePassword
                            // reads newPassEdit itself. By this point currentPassword holds the
                            // stored hash set by checkPassword.
                            if (!savePassword(currentPassword, false)) return;
                            Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.pass_success), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginActionActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (passwordSettings.getSortOrder() != selectedMode && passwordSettings.getSortOrder() == 1) {
                            currentPassword = currentPassEdit.getText().toString();
                            // Setting mode 1 here makes the next drawing on the grid count as the
                            // first new pattern. It is set even before the empty check, which is
                            // harmless because the grid stays hidden until the check passes.
                            mode = 1;
                            if (currentPassword.isEmpty()) {
                                Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.insert_user_pass), Toast.LENGTH_LONG).show();
                                return;
                            }
                            String hashedPassword = AesUtil.sha1Hash(currentPassword);
                            if (!checkPassword(hashedPassword, false)) return;
                            // Once the current password checks out, the grid replaces the text
                            // field and the keyboard is closed, since nothing more is typed in
                            // this flow.
                            patternLayout.setVisibility(View.VISIBLE);
                            saveButton.setVisibility(View.GONE);
                            currentPasswordLayout.setVisibility(View.GONE);
                            promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selection_Pattern));
                            hideKeyboard();
                        } else if (passwordSettings.getSortOrder() != selectedMode && passwordSettings.getSortOrder() == 2) {
                            // set by the pattern check, or typed on the serverPasswordKey path
                            String current = currentPassword != null ? currentPassword : currentPassEdit.length() > 0 ? AesUtil.sha1Hash(currentPassEdit.getText().toString()) : "";
                            if (current.isEmpty()) {
                                Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.insert_user_pass), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (!checkPassword(current, false)) return;
                            // As in the first branch, savePassword takes the new password from the
                            // fields, not from this argument.
                            if (!savePassword(currentPassword, false)) return;
                            Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.pass_success), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginActionActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the on-screen back arrow through the same step-back logic as the
                    // system back key.
                    onBackPressed();

                }
            });

            // Gets each finished drawing as an array of node indexes. A drawing with fewer than
            // three nodes is rejected before mode is read, so a short drawing never moves the flow
            // to another step.
            this.patternLockView.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onGestureFinished(int[] nodes) {
                    try {
                        if (nodes.length < 3) {
                            Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.lenght_Pattern), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            switch (mode) {
                                case 0: {
                                    // Example: nodes {1, 5, 9} become the string "[1, 5, 9]"
                                    // before hashing. savePassword hashes this same string form
                                    // when it stores a pattern, so a stored pattern and a later
                                    // drawing of it compare equal.
                                    String hashedPassword = AesUtil.sha1Hash(Arrays.toString(nodes));
                                    // The result is ignored because checkPassword moves the screen
                                    // on by itself after a match, either to mode 1 or to the new
                                    // number fields.
                                    checkPassword(hashedPassword, true);
                                    break;
                                }
                                case 1: {
                                    // First new drawing after verification. The selection_Pattern
                                    // text set here is replaced at once by the confirm prompt
                                    // while firstPattern is still null, and the drawing is kept
                                    // for comparison in mode 2.
                                    promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selection_Pattern));
                                    mode = 2;
                                    if (firstPattern == null)
                                        promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selectio_Pattern_Confirm));
                                    firstPattern = Arrays.toString(nodes);
                                    break;
                                }
                                case 2: {
                                    // A mismatch returns with mode still 2, so the user can redraw
                                    // only the confirmation and does not have to redraw the first
                                    // pattern.
                                    if (!savePassword(Arrays.toString(nodes), true)) return;
                                    mode = 0;
                                    // savePassword has already shown the success toast and called
                                    // finish. This step adds the move to LoginActivity.
                                    Intent intent = new Intent(LoginActionActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                }
                                case 3: {
                                    // Saves in the same way as mode 2, but shows the valid-pattern
                                    // toast again and finishes without opening LoginActivity.
                                    if (!savePassword(Arrays.toString(nodes), true)) return;
                                    mode = 0;
                                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.valid_Pattern), Toast.LENGTH_LONG).show();
                                    finish();
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ExceptionLogger.logException("login", ex);
                    }

                }

                @Override
                public void onNodeConnected(int[] nodes) {
                }
            });


        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }


    }

    @Override
    public void onBackPressed() {
        try {
            if (patternLayout.getVisibility() == View.VISIBLE) {
                patternLayout.setVisibility(View.GONE);
                selectionLayout.setVisibility(View.VISIBLE);
                promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selection_Password));
            } else if (currentPasswordLayout.getVisibility() == View.VISIBLE || registerPasswordLayout.getVisibility() == View.VISIBLE) {
                selectionLayout.setVisibility(View.VISIBLE);
                currentPasswordLayout.setVisibility(View.GONE);
                registerPasswordLayout.setVisibility(View.GONE);
                registerConfirmLayout.setVisibility(View.GONE);
                promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selection_Password));
                saveButton.setVisibility(View.GONE);
            } else {
                // The static reference is cleared here as well as in onPause, because the activity
                // is about to close.
                instance = null;
                super.onBackPressed();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares a hash with the stored title. On a match it keeps that hash in currentPassword for
     * the later update. For a pattern it also moves the screen on: pattern to pattern goes to mode
     * 1 to draw the new one, and any other choice opens the new number fields. An empty hash, a
     * mismatch or an exception returns false.
     */
    public boolean checkPassword(String hashedPassword, boolean isPattern) {
        try {
            if (hashedPassword.isEmpty()) {
                Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.insert_user_pass), Toast.LENGTH_LONG).show();
                return false;
            }
            if (passwordSettings.getTitle().equals(hashedPassword)) {
                // The stored value is kept rather than the argument. They are equal here, and
                // savePassword later uses this value as the old secret.
                currentPassword = passwordSettings.getTitle();
                if (isPattern) {
                    if (passwordSettings.getSortOrder() == selectedMode && passwordSettings.getSortOrder() == 2) {
                        mode = 1;
                        promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selection_Pattern));
                    } else {
                        patternLayout.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                        currentPasswordLayout.setVisibility(View.GONE);
                        registerPasswordLayout.setVisibility(View.VISIBLE);
                        registerConfirmLayout.setVisibility(View.VISIBLE);
                        promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.enter_newpassword));
                    }
                }
                return true;
            } else {
                if (isPattern) {
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.invalid_current_pattern), Toast.LENGTH_LONG).show();
                } else {
                    // A wrong number password clears the field so it is typed again from the
                    // start. A wrong pattern only shows a toast and leaves mode at 0.
                    currentPassEdit.getText().clear();
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.error_incorrect_password), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Closes the keyboard using the current-password field's window token. It is called right
     * after that field is hidden following a successful check.
     */
    public void hideKeyboard() {
        try {
            getApplicationContext();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentPassEdit.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills every label, button text and hint from ParentalUtils.getLocalizedString. It needs
     * bindViews to have run first; otherwise the first setText throws and all the later texts are
     * skipped.
     */
    public void refreshTexts() {
        try {
            promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.selection_Password));
            saveButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_register_short));
            headerText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.change_app_pass));
            passwordNumberButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.password_Number));
            passwordPatternButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.password_Pattern));
            currentPassEdit.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.current_pass));
            newPassEdit.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.password));
            confirmPassEdit.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.confirm_new_password));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up every view by id. Both lock-view fields use the same id, so patternLockView and
     * patternConfirmLockView refer to one view, and the single gesture callback serves every
     * pattern step.
     */
    public void bindViews() {
        try {
            this.selectionLayout = findViewById(R.id.selectionpassword_linearlayout);
            this.patternLayout = findViewById(R.id.pattern_Linearlayout);
            this.currentPasswordLayout = findViewById(R.id.curentpassword_linearLayout);
            this.registerPasswordLayout = findViewById(R.id.registerpassword_linearLayout);
            this.registerConfirmLayout = findViewById(R.id.registerconfirm_linearLayout);
            saveButton = findViewById(R.id.save_Button);
            currentPassEdit = findViewById(R.id.currentPass_editText);
            newPassEdit = findViewById(R.id.register_password_editText);
            confirmPassEdit = findViewById(R.id.registerconfirm_editText);
            passwordNumberButton = findViewById(R.id.passwordnumber_button);
            passwordPatternButton = findViewById(R.id.passwordpattern_button);
            patternLockView = findViewById(R.id.patternConfirm_LockView);
            patternConfirmLockView = findViewById(R.id.patternConfirm_LockView);
            promptText = findViewById(R.id.enternewpassword_textview);
            headerText = findViewById(R.id.header_textView);
            backButton = findViewById(R.id.go_back_iv);
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    /**
     * Validates the new secret and stores it as a hash with its lock type. On success it shows a
     * toast, finishes the activity and tracks an "LA" event. The update uses currentPassword as
     * the old secret, so checkPassword must have matched before this call.
     */
    public boolean savePassword(String passwordString, boolean isPattern) {
        try {
            if (isPattern) {
                // The pattern is accepted only if its string form equals firstPattern from mode 1.
                // For example, "[1, 2, 3]" against "[1, 2, 4]" fails and a toast asks for a
                // matching pattern.
                if (!firstPattern.equals(passwordString) && isPattern) {
                    Toast.makeText(LoginActionActivity.this, R.string.invalid_match_pattern, Toast.LENGTH_SHORT).show();
                    return false;
                }
                passwordSettings.setSortOrder(2);
            } else {
                // The checks run in order and stop at the first failure: empty new password, new
                // password shorter than 4, empty confirm, confirm shorter than 4, then mismatch.
                // Example: "1234" with "1243" passes the length checks and fails the match, which
                // clears only the confirm field.
                passwordString = newPassEdit.getText().toString();
                String confirmString = confirmPassEdit.getText().toString();
                if (passwordString.length() == 0) {
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.insert_user_pass), Toast.LENGTH_LONG).show();
                    newPassEdit.getText().clear();
                    return false;
                } else if (passwordString.length() < 4) {
                    // The length message is shown with English digits when the stored LANGUAGE
                    // value is 1, and with Persian digits for any other value.
                    if (PrefsHelper.getInt(LoginActionActivity.this, "PARENTALCONTROL", "LANGUAGE") == 1) {
                        Toast.makeText(LoginActionActivity.this, ParentalUtils.toEnglishDigits(ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.passwordMsutBe)), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActionActivity.this, ParentalUtils.toPersianDigits(ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.passwordMsutBe)), Toast.LENGTH_LONG).show();
                    }
                    return false;
                } else if (confirmString.length() == 0) {
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.insert_user_repass), Toast.LENGTH_LONG).show();
                    confirmPassEdit.getText().clear();
                    return false;
                } else if (confirmString.length() < 4) {
                    if (PrefsHelper.getInt(LoginActionActivity.this, "PARENTALCONTROL", "LANGUAGE") == 1) {
                        Toast.makeText(LoginActionActivity.this, ParentalUtils.toEnglishDigits(ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.passwordMsutBe)), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActionActivity.this, ParentalUtils.toPersianDigits(ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.passwordMsutBe)), Toast.LENGTH_LONG).show();
                    }
                    return false;
                } else if (!passwordString.equals(confirmString)) {
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.Password_entered_does_not_match_password_verification), Toast.LENGTH_LONG).show();
                    confirmPassEdit.getText().clear();
                    return false;
                }
                passwordSettings.setSortOrder(1);
            }
            // The type and hash are written into passwordSettings before the update runs. A failed
            // update therefore leaves the new values in memory until onResume reloads the entry.
            String hashedPassword = AesUtil.sha1Hash(passwordString);
            passwordSettings.setTitle(hashedPassword);
            // updateParentPassword gets the old hash and the changed entry. Its boolean result
            // picks between the success and failure toasts.
            if (passwordStore.updateParentPassword(currentPassword, passwordSettings)) {
                if (isPattern) {
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.valid_Pattern), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.pass_success), Toast.LENGTH_LONG).show();
                }
                // finish() only schedules the close, so the tracking and return below still run,
                // and callers can still start LoginActivity afterwards.
                finish();

                // The tracker may have no instance, so the event is sent only when one exists.
                if (AnalyticsTracker.getInstance() != null)
                    AnalyticsTracker.getInstance().track("LA");

                return true;
            } else {
                if (isPattern) {
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.change_Failed_Pattern), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActionActivity.this, ParentalUtils.getLocalizedString(LoginActionActivity.this, R.string.change_Failed_Password), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            instance = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            instance = this;
            ParentalUtils.checking = true;
            new LockController().checkAutoLock(getApplicationContext(), this, false);
            passwordSettings = passwordStore.getParent();
            // When the serverPasswordKey extra is set, the type choice is skipped and the
            // number-password form opens directly with selectedMode 1. The save handler then takes
            // the typed current password, hashing it itself when the stored lock is a pattern.
            boolean isNewPassword = getIntent().getBooleanExtra(AppConstants.serverPasswordKey, false);
            if (isNewPassword) {
                promptText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.enter_newpassword));
                selectionLayout.setVisibility(View.GONE);
                currentPasswordLayout.setVisibility(View.VISIBLE);
                registerPasswordLayout.setVisibility(View.VISIBLE);
                currentPassEdit.setHint(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.current_pass_sms));
                registerConfirmLayout.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                selectedMode = 1;
            }
            super.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
