/*
 * Builds and shows the app's modal dialogs, holding at most one dialog of each kind in a static
 * field so the dismiss methods can close it from any caller. Every show method drops any previous
 * dialog of its kind, inflates a layout with a transparent window background, fills texts through
 * ParentalUtils.getLocalizedString and attaches click handlers. The generic alert is driven by a
 * Bundle: its keys set texts, icons and button visibility, and an integer action code, held in a
 * static field, selects what each button does when clicked. Other dialogs send the user to system
 * settings for accessibility, device admin and usage access, request runtime permissions, collect
 * a phone number for password retrieval and report server connectivity. Most steps and handlers
 * catch and log their own exceptions, so a failing step usually leaves a dialog unshown or open
 * instead of reaching the caller.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.applist.TimeoutDialog;
import app.net.connectivity.ConnectivityChecker;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.fragments.AdminMessageFragment;
import app.model.DeviceConfig;
import app.model.ListEntry;

import com.jalsafen.parentalcontrol.Activities.ContactUsActivity;
import com.jalsafen.parentalcontrol.Activities.ListUrlActivity;
import com.jalsafen.parentalcontrol.Activities.LocationActivity;
import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Activities.MainActivity;
import com.jalsafen.parentalcontrol.Activities.ProfileTiming;
import com.jalsafen.parentalcontrol.Activities.ProfileTools;
import com.jalsafen.parentalcontrol.Activities.SettingActivity;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;
import com.jalsafen.parentalcontrol.Services.Communication;
import com.jalsafen.parentalcontrol.smsandcall.PolicyListActivity;
import com.jalsafen.parentalcontrol.smsandcall.SmsAndCallLogsActivity;

import java.util.List;

/**
 * Static-only helper: no instance is created here, and all state lives in static fields shared
 * across calls and activities.
 */
public class DialogHelper {

    /**
     * Each Dialog field holds the latest dialog of one kind. The show methods overwrite it, and
     * the click handlers and dismiss methods act on whatever the field holds when they run, not on
     * the dialog that existed when the handler was attached.
     */
    public static Dialog alertDialog;
    public static Dialog accessibilityDialog;
    public static Dialog administratorDialog;
    public static Dialog usageStateDialog;
    public static Dialog connectionDialog;
    public static Dialog runtimePermissionDialog;
    public static Dialog forgotPasswordDialog;
    public static Dialog supportPasswordDialog;

    /**
     * Action code of the alert currently being built, with -1 meaning the buttons only close it.
     * The button handlers read this field at click time, so a newer showAlertDialog call changes
     * what the buttons do.
     */
    static int actionType = -1;
    /**
     * Static so they stay reachable after showSupportPasswordDialog returns; the support click
     * handler switches between them while a request is pending.
     */
    public static ProgressBar supportProgressBar;
    public static Button supportCallButton;
    /**
     * Permissions still missing for the last runtime-permission request, filled by that dialog's
     * second button and read by the Runnable it starts.
     */
    static List<String> permissionList;

    /**
     * Builds the generic alert from bundle keys and binds both buttons to the code under
     * AppConstants.typeWorkKey. That key must be present: String.valueOf turns a missing value
     * into the text null, Integer.valueOf throws on it, and the outer catch logs it without
     * showing the dialog. db is used only by actions 5 and 8.
     */
    public static void showAlertDialog(final Activity activity, Bundle bundle, final AppDataAccess db) {

        try {
            // Any earlier alert is dismissed and the field cleared before a new Dialog is bound to
            // the given activity, so the old instance and its handlers are dropped.
            if (alertDialog == null)
                alertDialog = new Dialog(activity);
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = new Dialog(activity);
            alertDialog.setContentView(R.layout.dialog_alert);
            // A fully transparent ColorDrawable, so only the layout's own shaped background is
            // visible around the content.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The outTouchKey flag controls both outside-touch and back-key cancelling. getBoolean
            // returns false for a missing key, so the dialog then closes only through its buttons.
            boolean canceledOnTouch = bundle.getBoolean(AppConstants.outTouchKey);
            alertDialog.setCanceledOnTouchOutside(canceledOnTouch);
            alertDialog.setCancelable(canceledOnTouch);

            Object object_closeBtnTxt = bundle.get(AppConstants.cancelBtnTxtKey);
            Object object_title = bundle.get(AppConstants.titleKey);
            boolean out_touch = bundle.getBoolean(AppConstants.outTouchKey);
            Object object_bg = bundle.get(AppConstants.backgroundIconKey);
            Object object_fromPage = bundle.get(AppConstants.fromPageKey);
            Object object_icon = bundle.get(AppConstants.iconKey);
            Object object_message = bundle.get(AppConstants.messageKey);
            Object object_okBtn = bundle.get(AppConstants.secondBtnTxtKey);
            Object object_action = bundle.get(AppConstants.typeWorkKey);
            Object object_close = bundle.get(AppConstants.visibleCloseBtnKey);
            Object object_okBtnVisible = bundle.get(AppConstants.visibleSecondBtnKey);

            alertDialog.setCanceledOnTouchOutside(out_touch);
            alertDialog.setCancelable(out_touch);

            // Optional values stay null or 0 when their key is absent. The view setup below maps
            // these to hidden views or default drawables.
            String fromPage = null;
            if (object_fromPage != null)
                fromPage = String.valueOf(object_fromPage);
            int backgroundIcon = 0;
            // Resource ids may arrive as Integer or String; going through String.valueOf accepts
            // both forms. A non-numeric string throws NumberFormatException, which the outer catch
            // logs.
            if (object_bg != null)
                backgroundIcon = Integer.valueOf(String.valueOf(object_bg));
            int icon = 0;
            if (object_icon != null)
                icon = Integer.valueOf(String.valueOf(object_icon));
            String close_button_txt = null;
            if (object_closeBtnTxt != null)
                close_button_txt = String.valueOf(object_closeBtnTxt);
            String title = null;
            if (object_title != null)
                title = String.valueOf(object_title);
            String message = null;
            if (object_message != null)
                message = String.valueOf(object_message);
            // Unlike the optional values above, these are converted even when absent. A missing
            // second-button text becomes the literal text null, and Boolean.valueOf("null") is
            // false, so a missing visibility flag hides its button.
            String ok_button_txt = String.valueOf(object_okBtn);
            boolean backBtn_visible = Boolean.valueOf(String.valueOf(object_close));
            boolean okButton_visible = Boolean.valueOf(String.valueOf(object_okBtnVisible));
            // Stored in the static field rather than a local, so the click handlers see the code
            // of the dialog currently held in alertDialog.
            actionType = Integer.valueOf(String.valueOf(object_action));

            LinearLayout background = alertDialog.findViewById(R.id.backgroundIcon_linearlayout);
            ImageView icon_iv = alertDialog.findViewById(R.id.icon);
            Button ok_btn = alertDialog.findViewById(R.id.second_Btn);
            Button close_btn = alertDialog.findViewById(R.id.close_btn);
            TextView message_dialog = alertDialog.findViewById(R.id.message_dialog);
            TextView title_txt = alertDialog.findViewById(R.id.title);
            // Localized defaults. The close text is replaced below only when the bundle supplies
            // one, while the second-button text is always replaced by ok_button_txt.
            ok_btn.setText(ParentalUtils.getLocalizedString(activity, R.string.ok_btn));
            close_btn.setText(ParentalUtils.getLocalizedString(activity, R.string.close));
            if (backBtn_visible)
                close_btn.setVisibility(View.VISIBLE);
            else
                close_btn.setVisibility(View.GONE);

            if (okButton_visible)
                ok_btn.setVisibility(View.VISIBLE);
            else
                ok_btn.setVisibility(View.GONE);

            // Without a message the text view is hidden, so the layout collapses around the title
            // and buttons.
            if (message != null) {
                message_dialog.setVisibility(View.VISIBLE);
                message_dialog.setText(message);
            } else
                message_dialog.setVisibility(View.GONE);

            // A background id of 0, including a missing key, falls back to circle_white_with_ring.
            if (backgroundIcon != 0)
                background.setBackgroundResource(backgroundIcon);
            else
                background.setBackgroundResource(R.drawable.circle_white_with_ring);

            // Icon values: -1 clears the icon by passing resource 0, 0 or a missing key shows
            // ic_warning_colord, and any other value is used as a drawable id.
            if (icon != -1) {
                if (icon != 0)
                    icon_iv.setBackgroundResource(icon);
                else {
                    icon_iv.setBackgroundResource(R.drawable.ic_warning_colord);
                }
            } else
                icon_iv.setBackgroundResource(0);

            if (title != null)
                title_txt.setText(title);
            else
                title_txt.setVisibility(View.GONE);

            ok_btn.setText(ok_button_txt);
            if (close_button_txt != null)
                close_btn.setText(close_button_txt);

            // Second-button handler: closes the dialog first, then runs the step chosen by
            // actionType. Codes with no case here, such as 9, only close it.
            ok_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        alertDialog.cancel();
                        alertDialog.dismiss();
                        if (actionType == -1)
                            return;
                        switch (actionType) {
                            case 0: {
                                // Action 0 restarts the communication service through the active
                                // MainActivity; nothing happens beyond closing if none is
                                // registered.
                                MainActivity mainActivity = MainActivity.getActiveInstance();
                                if (mainActivity != null)
                                    mainActivity.startCommunicationService();
                                return;
                            }
                            case 1: {
                                // Action 1 opens SettingActivity with tab 0 passed under
                                // currentTabKey.
                                Intent i = new Intent(activity, SettingActivity.class);
                                i.putExtra(AppConstants.currentTabKey, 0);
                                activity.startActivity(i);
                                return;
                            }
                            case 2: {
                                // Action 2 opens the system date settings with request code 0,
                                // then raises the shared featureEnabled flag and calls
                                // TimeoutDialog.showTimeoutAlert before returning.
                                activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
                                ParentalUtils.featureEnabled = true;
                                TimeoutDialog.showTimeoutAlert(activity, false, false, false);
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 3: {
                                // Action 3 stores true under IS_RESTRIC_APP in the PARENTALCONTROL
                                // preferences. Its close-button counterpart turns the restrict
                                // switch off instead and does not touch this preference.
                                PrefsHelper.putBoolean(activity, "PARENTALCONTROL", "IS_RESTRIC_APP", true);
                                return;
                            }
                            case 4: {
                                // Action 4 opens ContactUsActivity with tab 1 passed under
                                // currentTabKey.
                                Intent i = new Intent(activity, ContactUsActivity.class);
                                i.putExtra(AppConstants.currentTabKey, 1);
                                activity.startActivity(i);
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 5: {
                                // Action 5 reads the message and title from textMessageKey and
                                // titleMessageKey, not from the keys used for display, marks that
                                // admin message read in db and refreshes the AdminMessageFragment
                                // list when one exists. Missing keys become the text null here.
                                String message = String.valueOf(bundle.get(AppConstants.textMessageKey));
                                String title = String.valueOf(bundle.get(AppConstants.titleMessageKey));
                                db.markAdminMessageRead(message, title);
                                AdminMessageFragment adminMessageFragment = AdminMessageFragment.getInstance();
                                if (adminMessageFragment != null)
                                    adminMessageFragment.updateAdapter();
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 6: {
                                Intent i = new Intent(activity, LoginActivity.class);
                                // Action 6 starts LoginActivity as the root of a fresh task:
                                // CLEAR_TASK together with NEW_TASK clears the existing task
                                // before the activity starts.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(i);
                                return;
                            }
                            case 7: {
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 8: {
                                // Action 8 saves an entry with an empty subtitle through
                                // updateTableParent and toasts the outcome. On success the phone
                                // number field in SettingActivity is cleared too.
                                ListEntry entry = new ListEntry();
                                entry.setSubtitle("");
                                if (db.updateTableParent(entry)) {
                                    Toast.makeText(activity, ParentalUtils.getLocalizedString(activity, R.string.success_delete_phoneNumber), Toast.LENGTH_LONG).show();
                                    SettingActivity.getInstance().phoneNumberEditText.setText("");
                                } else
                                    Toast.makeText(activity, ParentalUtils.getLocalizedString(activity, R.string.failed_delete_phone_number), Toast.LENGTH_LONG).show();
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 10: {
                                // Action 10 deletes the timing in the current ProfileTiming, if
                                // one exists.
                                ProfileTiming profileTiming_resumedInstance = ProfileTiming.getInstance();
                                if (profileTiming_resumedInstance != null)
                                    profileTiming_resumedInstance.deleteTiming();
                                return;
                            }
                            case 11: {
                                // Action 11 deletes the profiles selected in the active
                                // MainActivity.
                                MainActivity activeInstance = MainActivity.getActiveInstance();
                                if (activeInstance != null)
                                    activeInstance.deleteSelectedProfiles();
                                return;
                            }
                            case 12: {
                                ListUrlActivity listUrllog = ListUrlActivity.getInstance();
                                if (listUrllog != null) {
                                    // Actions 12 and 13 remove a list row whose position the
                                    // caller put in the bundle under adapterUrlLog or
                                    // adapterPosition. getInt returns 0 for an absent key, so the
                                    // first row is then the one removed.
                                    int adapterPosition = bundle.getInt("adapterUrlLog");
                                    listUrllog.adapter.removeItem(adapterPosition);
                                }
                                return;
                            }
                            case 13: {
                                PolicyListActivity policyListActivity = PolicyListActivity.getInstance();
                                if (policyListActivity != null) {
                                    int adapterPosition = bundle.getInt("adapterPosition");
                                    policyListActivity.policyAdapter.deletePolicy(adapterPosition);
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });
            // Close-button handler: also closes first, then undoes or finishes according to
            // actionType. Codes with no case here, including 1, 5, 7 and 10 to 13, only close.
            close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alertDialog.cancel();
                        alertDialog.dismiss();
                        if (actionType == -1)
                            return;
                        switch (actionType) {
                            case 0:
                                // Action 0 on close clears the shared ParentalUtils.updating flag.
                                ParentalUtils.updating = false;
                                return;
                            case 2: {
                                // Action 2 on close finishes the activity and removes its task
                                // from the recents list, instead of opening date settings.
                                activity.finishAndRemoveTask();
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 3: {
                                SettingActivity settingActivity = SettingActivity.getInstance();
                                if (settingActivity != null) {
                                    // Action 3 on close switches the restriction toggle off and
                                    // recolours it with page4. The stored preference is left
                                    // unchanged.
                                    settingActivity.restrictSwitch.setOn(false);
                                    settingActivity.restrictSwitch.setColorOn(activity.getResources().getColor(R.color.page4));
                                }
                                return;
                            }
                            case 4: {
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 6: {
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 8: {
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            case 9: {
                                SettingActivity settingActivity = SettingActivity.getInstance();
                                if (settingActivity != null) {
                                    // Action 9 on close calls SettingActivity.onResume directly
                                    // when an instance exists.
                                    settingActivity.onResume();
                                }
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                            }
                            default:
                                alertDialog.cancel();
                                alertDialog.dismiss();
                                return;
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                        return;
                    }
                }
            });
            if (!alertDialog.isShowing())
                alertDialog.show();
        } catch (Exception e) {
            // Any failure during setup, such as a missing action code or a layout without one of
            // the looked-up ids, lands here, and the dialog is not shown.
            ExceptionLogger.logException("dialog_alert", e);
        }
    }

    /**
     * Shows the server connection dialog. isConnected=true turns it into a green "connected,
     * request sent" notice with a single close button, while false shows the red retry version.
     */
    public static void showConnectionDialog(Activity activity, boolean isConnected) {
        // Only a dialog that is showing is dismissed. The field is then replaced, so later calls
        // and the handlers refer to the new dialog.
        try {
            if (connectionDialog != null && connectionDialog.isShowing())
                connectionDialog.dismiss();
            connectionDialog = null;
            connectionDialog = new Dialog(activity);
            connectionDialog.setContentView(R.layout.dialog_connection);
            connectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The back key can close it, but outside taps cannot.
            connectionDialog.setCanceledOnTouchOutside(false);
            connectionDialog.setCancelable(true);

            Button dialogButton_cancel = connectionDialog.findViewById(R.id.negativeBtn);
            Button dialogButton_connect = connectionDialog.findViewById(R.id.try_Connection_Btn);
            TextView message = connectionDialog.findViewById(R.id.message_dialog);
            TextView title = connectionDialog.findViewById(R.id.title);
            View background = connectionDialog.findViewById(R.id.background);

            // The red retry texts are set first. The branch below runs after show and reapplies or
            // overwrites them, so the final look depends only on isConnected.
            title.setText(ParentalUtils.getLocalizedString(activity, R.string.connect_server));
            message.setText(ParentalUtils.getLocalizedString(activity, R.string.cannot_connect_to_server));
            dialogButton_connect.setText(ParentalUtils.getLocalizedString(activity, R.string.try_again));
            dialogButton_cancel.setText(ParentalUtils.getLocalizedString(activity, R.string.close));

            if (!connectionDialog.isShowing())
                connectionDialog.show();
            // Connected variant: the cancel button is hidden and the main button becomes a green
            // close button with the request-sent message.
            if (isConnected) {
                dialogButton_cancel.setVisibility(View.GONE);
                title.setText(ParentalUtils.getLocalizedString(activity, R.string.network_connected));
                dialogButton_connect.setBackgroundResource(R.drawable.d_curved_shape_green);
                dialogButton_connect.setText(ParentalUtils.getLocalizedString(activity, R.string.close_));
                message.setText(ParentalUtils.getLocalizedString(activity, R.string.send_request));
            } else {
                dialogButton_cancel.setVisibility(View.VISIBLE);
                title.setText(ParentalUtils.getLocalizedString(activity, R.string.connect_server));
                dialogButton_connect.setBackgroundResource(R.drawable.frame_button_red_full);
                dialogButton_connect.setText(ParentalUtils.getLocalizedString(activity, R.string.try_again));
                message.setText(ParentalUtils.getLocalizedString(activity, R.string.cannot_connect_to_server));
            }

            dialogButton_connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The main button closes the dialog only when ConnectivityChecker reports
                        // a connection at click time. While offline, a tap leaves the dialog open,
                        // and this check also applies to the connected variant's close button.
                        if (ConnectivityChecker.isConnected()) {
                            connectionDialog.dismiss();
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

            dialogButton_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        connectionDialog.dismiss();

                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionLogger.logException("dialog_connection", e);
        }
    }

    /**
     * Collects a phone number for password retrieval and writes it into LoginActivity's static
     * userSettings and retrieveTextView. If either is null when OK is tapped, the exception is
     * logged and the dialog stays open. When entry is given, its subtitle pre-fills the phone
     * field.
     */
    public static void showForgotPasswordDialog(final Activity activity, ListEntry entry) {
        try {
            if (forgotPasswordDialog == null)
                forgotPasswordDialog = new Dialog(activity);
            if (forgotPasswordDialog != null) {
                forgotPasswordDialog.dismiss();
                forgotPasswordDialog = null;
            }
            forgotPasswordDialog = new Dialog(activity);
            forgotPasswordDialog.setContentView(R.layout.dialog_forgot_password);
            forgotPasswordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            forgotPasswordDialog.setCanceledOnTouchOutside(false);
            // Neither back nor outside taps close it. Only the OK button does, and only after an
            // empty or valid number.
            forgotPasswordDialog.setCancelable(false);

            TextView message = forgotPasswordDialog.findViewById(R.id.message);
            TextView retrieveSmsTextView = forgotPasswordDialog.findViewById(R.id.retrive_sms_textView);
            TextView forgotMessageTextView = forgotPasswordDialog.findViewById(R.id.forgot_password_message_textView);
            Button closeBtn = forgotPasswordDialog.findViewById(R.id.close_button);
            final EditText phone_EditText = forgotPasswordDialog.findViewById(R.id.register_phoneNumber_editText);
            final EditText email_EditText = forgotPasswordDialog.findViewById(R.id.register_email_editText);

            message.setText(ParentalUtils.getLocalizedString(activity, R.string.password_retrive));
            forgotMessageTextView.setText(ParentalUtils.getLocalizedString(activity, R.string.forgot_password_message));
            retrieveSmsTextView.setText(ParentalUtils.getLocalizedString(activity, R.string.forgot_password_sms));
            closeBtn.setText(ParentalUtils.getLocalizedString(activity, R.string.ok_btn));
            phone_EditText.setHint(ParentalUtils.getLocalizedString(activity, R.string.phoneNumber));
            email_EditText.setHint(ParentalUtils.getLocalizedString(activity, R.string.prompt_email));

            // An empty or null subtitle leaves the field to its hint.
            if (entry != null) {
                String phone = entry.getSubtitle();
                if (phone != null && !phone.equals(""))
                    phone_EditText.setText(phone);
            }

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StringBuilder builder = new StringBuilder();
                        String phoneNumber = phone_EditText.getText().toString();
                        // An empty field is accepted and clears the stored subtitle. A non-empty
                        // one must pass isMobileNumber, otherwise a toast appears and the dialog
                        // stays open.
                        if (phoneNumber.length() != 0) {
                            if (!ParentalUtils.isMobileNumber(phoneNumber)) {
                                Toast.makeText(activity, ParentalUtils.getLocalizedString(activity, R.string.invalid_phoneNumber), Toast.LENGTH_LONG).show();
                                return;
                            }
                            LoginActivity.userSettings.setSubtitle(phoneNumber);
                            // Each retrieval channel is appended with a leading hyphen, so the
                            // joined text can be cut at index 1 below.
                            builder.append("-" + ParentalUtils.getLocalizedString(activity, R.string.phoneNumber));
                        } else {
                            LoginActivity.userSettings.setSubtitle("");
                        }
                        if (builder.length() > 0) {
                            // Drops the first hyphen, so "-Phone number" becomes "Phone number".
                            // With an empty field the builder is empty and retrieveTextView keeps
                            // its previous text.
                            String retrieveText = builder.toString().substring(1, builder.length());
                            LoginActivity.retrieveTextView.setText(retrieveText);
                        }
                        forgotPasswordDialog.cancel();
                        forgotPasswordDialog.dismiss();

                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });
            if (!forgotPasswordDialog.isShowing())
                forgotPasswordDialog.show();
        } catch (Exception e) {
            ExceptionLogger.logException("dialog_forgot_password", e);
        }
    }

    /**
     * Prompts for the accessibility service. Its button opens the system accessibility settings
     * only when ParentalUtils.isAccessibilityEnabled reports it off, otherwise it toasts that it
     * is already on; in both cases the dialog closes.
     */
    public static void showAccessibilityDialog(final Activity activity) {
        try {
            // Only a dialog that is showing is dismissed; the field is then replaced by a fresh
            // dialog.
            if (accessibilityDialog != null && accessibilityDialog.isShowing())
                accessibilityDialog.dismiss();
            accessibilityDialog = null;
            accessibilityDialog = new Dialog(activity);
            accessibilityDialog.setContentView(R.layout.activity_accessibility_dialog);
            accessibilityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            accessibilityDialog.setCanceledOnTouchOutside(false);
            accessibilityDialog.setCancelable(true);

            TextView detailsTxt = accessibilityDialog.findViewById(R.id.dialogText_textView);
            TextView setBtn = accessibilityDialog.findViewById(R.id.wiz_btn_set_usageState);
            detailsTxt.setText(ParentalUtils.getLocalizedString(activity, R.string.dialog_details_permisson_accessibility));
            setBtn.setText(ParentalUtils.getLocalizedString(activity, R.string.accessibility_permission));

            if (!accessibilityDialog.isShowing())
                accessibilityDialog.show();

            setBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!ParentalUtils.isAccessibilityEnabled(activity)) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, ParentalUtils.getLocalizedString(activity, R.string.acc_is_enable), Toast.LENGTH_LONG).show();
                        }
                        accessibilityDialog.dismiss();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

        } catch (Exception e) {
            ExceptionLogger.logException("permissionAccessibility", e);
        }
    }

    /**
     * Asks the user to make AdminReceiver a device administrator through the system prompt.
     */
    public static void showAdministratorDialog(final Activity activity) {
        try {

            if (administratorDialog != null && administratorDialog.isShowing())
                administratorDialog.dismiss();
            administratorDialog = null;
            administratorDialog = new Dialog(activity);
            administratorDialog.setContentView(R.layout.activity_administrator_dialog);
            administratorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            administratorDialog.setCanceledOnTouchOutside(false);
            administratorDialog.setCancelable(true);

            TextView detailsTxt = administratorDialog.findViewById(R.id.dialogText_textView);
            TextView setBtn = administratorDialog.findViewById(R.id.wiz_btn_set_admin);
            final DevicePolicyManager policyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // The same ComponentName is used for the active check and for the request, so the
            // check refers to the receiver being requested.
            final ComponentName adminComponent = new ComponentName(activity, AdminReceiver.class);
            detailsTxt.setText(ParentalUtils.getLocalizedString(activity, R.string.give_admin_permission));
            setBtn.setText(ParentalUtils.getLocalizedString(activity, R.string.set_admin));

            if (!administratorDialog.isShowing())
                administratorDialog.show();

            setBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // featureEnabled and the timeout alert are set before the check, so they
                        // happen even when admin is already active and no system screen opens.
                        ParentalUtils.featureEnabled = true;
                        TimeoutDialog.showTimeoutAlert(activity, true, false, false);
                        if (!policyManager.isAdminActive(adminComponent)) {
                            Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                            // Request code 0 means the outcome returns to this activity's
                            // onActivityResult with that code.
                            activity.startActivityForResult(i, 0);
                        }
                        administratorDialog.dismiss();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

        } catch (Exception e) {
            ExceptionLogger.logException("permissionAdministrator", e);
        }
    }

    /**
     * Prompts for usage access. The close text clears featureEnabled, while the set button raises
     * it only when the permission is missing and then opens the usage access settings.
     */
    public static void showUsageStateDialog(final Activity activity) {
        try {
            if (usageStateDialog != null && usageStateDialog.isShowing())
                usageStateDialog.dismiss();
            usageStateDialog = null;
            usageStateDialog = new Dialog(activity);
            usageStateDialog.setContentView(R.layout.permisson_usage_state);
            usageStateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            usageStateDialog.setCanceledOnTouchOutside(false);
            usageStateDialog.setCancelable(true);

            TextView closeTxt = usageStateDialog.findViewById(R.id.close_textView);
            TextView givePermission = usageStateDialog.findViewById(R.id.give_usagestate_permission_textView);
            TextView usageStateEnabledTxt = usageStateDialog.findViewById(R.id.wiz_btn_set_usageState);
            givePermission.setText(ParentalUtils.getLocalizedString(activity, R.string.give_usagestate_permission));
            usageStateEnabledTxt.setText(ParentalUtils.getLocalizedString(activity, R.string.Set_UsageState));

            if (!usageStateDialog.isShowing())
                usageStateDialog.show();

            closeTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing here clears the shared featureEnabled flag, undoing what the set
                    // button below raises.
                    usageStateDialog.dismiss();
                    ParentalUtils.featureEnabled = false;
                }
            });

            usageStateEnabledTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!ParentalUtils.hasUsageStatsPermission(activity)) {

                            // The flag and timeout alert are set just before leaving for settings,
                            // as in the admin dialog, but with showTimeoutAlert's first flag
                            // false.
                            ParentalUtils.featureEnabled = true;
                            TimeoutDialog.showTimeoutAlert(activity, false, false, false);

                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            // This intent adds no flags, unlike the accessibility settings intent.
                            activity.startActivity(intent);

                        } else {
                            // Already granted: only a toast, then the dialog closes below as in
                            // the other branch.
                            Toast.makeText(activity, ParentalUtils.getLocalizedString(activity, R.string.us_is_enable), Toast.LENGTH_LONG).show();
                        }
                        usageStateDialog.dismiss();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

        } catch (Exception e) {
            ExceptionLogger.logException("permissionUsageState", e);
        }
    }

    /**
     * Starts ProtectedAppsDialog as an activity unless getActiveDialog already returns one, so a
     * second copy is not stacked on the first.
     */
    public static void showProtectedAppsDialog(Context context) {
        try {
            if (ProtectedAppsDialog.getActiveDialog() == null) {
                Intent i = new Intent(context, ProtectedAppsDialog.class);
                // The context may be a service or another non-Activity, and starting an activity
                // from one requires NEW_TASK. CLEAR_TOP reuses an existing instance in the task by
                // clearing the activities above it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        } catch (Exception e) {
            ExceptionLogger.logException("ShowDialogProtectedDialog", e);
        }
    }

    /**
     * Offers password retrieval through support. With a known phone number it shows a masked form
     * and sends the number to the Communication service; without one, the button starts that
     * service with a different action and no extras.
     */
    public static void showSupportPasswordDialog(final Activity activity, ListEntry entry) {
        try {
            if (supportPasswordDialog == null)
                supportPasswordDialog = new Dialog(activity);
            if (supportPasswordDialog != null) {
                supportPasswordDialog.dismiss();
                supportPasswordDialog = null;
            }
            supportPasswordDialog = new Dialog(activity);
            supportPasswordDialog.setContentView(R.layout.dialog_support_password);
            supportPasswordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            supportPasswordDialog.setCanceledOnTouchOutside(false);
            // Only the close button dismisses it; back and outside taps are ignored.
            supportPasswordDialog.setCancelable(false);

            final Button closeBtn = supportPasswordDialog.findViewById(R.id.close_button);
            final TextView message = supportPasswordDialog.findViewById(R.id.message);
            supportCallButton = supportPasswordDialog.findViewById(R.id.supportCall_button);
            supportProgressBar = supportPasswordDialog.findViewById(R.id.support_progressBar);

            message.setText(ParentalUtils.getLocalizedString(activity, R.string.support_password_text));
            closeBtn.setText(ParentalUtils.getLocalizedString(activity, R.string.close));
            supportCallButton.setText(ParentalUtils.getLocalizedString(activity, R.string.support));

            // A null entry behaves like one with no subtitle, so null and empty numbers both take
            // the else branch below.
            if (entry == null)
                entry = new ListEntry();
            final String phoneNumber;
            phoneNumber = entry.getSubtitle();
            String phone = "";
            if (phoneNumber != null)
                phone = phoneNumber;
            if (!phone.equals("")) {
                supportCallButton.setText(ParentalUtils.getLocalizedString(activity, R.string.retrieve));
                // Show the last two characters followed by a mask for the rest
                int length = phone.length();
                // Example: "09123456789" (length 11) gives "89" followed by nine asterisks,
                // "89*********". A one-character number makes substring throw; the outer catch
                // logs it and the dialog is not shown.
                String sub = phone.substring(length - 2, length);
                StringBuilder maskedPhone = new StringBuilder(length);
                maskedPhone.append(sub);
                for (int i = 0; i < length - 2; i++)
                    maskedPhone.append("*");
                // The masked text fills the format argument of support_dialog_message_phone_email.
                message.setText(ParentalUtils.getLocalizedString(activity, R.string.support_dialog_message_phone_email, maskedPhone));
            } else {
                message.setText(ParentalUtils.getLocalizedString(activity, R.string.support_password_text));
                supportCallButton.setText(ParentalUtils.getLocalizedString(activity, R.string.support));
            }

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        supportPasswordDialog.cancel();
                        supportPasswordDialog.dismiss();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

            // phone is reassigned above, so it is not effectively final and the anonymous listener
            // needs this final copy.
            final String capturedPhone = phone;
            supportCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // No number: start Communication with the action string "11" and no
                        // extras.
                        if (capturedPhone.equals("")) {
                            Intent intent = new Intent(activity, Communication.class);
                            intent.setAction(String.valueOf(11));
                            activity.startService(intent);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString(AppConstants.phoneNumberKey, capturedPhone);
                            // The progress bar replaces the button while the request is pending.
                            // When offline, both are restored at once and the dialog closes.
                            supportProgressBar.setVisibility(View.VISIBLE);
                            supportCallButton.setVisibility(View.GONE);
                            boolean isConnected = ConnectivityChecker.isConnected();
                            if (!isConnected) {
                                supportProgressBar.setVisibility(View.GONE);
                                supportCallButton.setVisibility(View.VISIBLE);
                                supportPasswordDialog.cancel();
                                supportPasswordDialog.dismiss();
                                // An open connection dialog is left as it is.
                                if (connectionDialog != null && connectionDialog.isShowing())
                                    return;
                                // Shown in its red retry form.
                                DialogHelper.showConnectionDialog(activity, false);

                            } else {
                                // Online: action "16" carries the phone under phoneNumberKey. The
                                // progress bar stays shown and the button hidden after this
                                // handler returns.
                                Intent intent = new Intent(activity, Communication.class);
                                intent.setAction(String.valueOf(16));
                                intent.putExtras(bundle);
                                activity.startService(intent);
                            }
                        }
                    } catch (Exception e) {
                        // A failure restores the button so it can be tapped again. Here the
                        // exception is only printed, not sent to ExceptionLogger.
                        supportProgressBar.setVisibility(View.GONE);
                        supportCallButton.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });
            if (!supportPasswordDialog.isShowing())
                supportPasswordDialog.show();

        } catch (Exception e) {
            ExceptionLogger.logException("dialog_support_password", e);
        }
    }

    /**
     * Explains why permissions are needed, reusing the alert layout, and either requests the ones
     * ParentalUtils.getMissingPermissions reports for requestCode or handles refusal. requestCode
     * is also the code ActivityCompat passes back to the activity's onRequestPermissionsResult.
     */
    public static void showRuntimePermissionDialog(final Activity activity, final int requestCode) {
        try {
            if (runtimePermissionDialog == null)
                runtimePermissionDialog = new Dialog(activity);
            if (runtimePermissionDialog != null) {
                runtimePermissionDialog.dismiss();
                runtimePermissionDialog = null;
            }
            runtimePermissionDialog = new Dialog(activity);
            runtimePermissionDialog.setContentView(R.layout.dialog_alert);
            // Transparent background set through a resource id rather than a ColorDrawable; the
            // result is the same.
            runtimePermissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            runtimePermissionDialog.setCanceledOnTouchOutside(false);
            runtimePermissionDialog.setCancelable(true);

            ImageView iconImageView = runtimePermissionDialog.findViewById(R.id.icon);
            TextView messageTextView = runtimePermissionDialog.findViewById(R.id.message_dialog);
            Button closeBtn = runtimePermissionDialog.findViewById(R.id.close_btn);
            Button layoutSecondBtn = runtimePermissionDialog.findViewById(R.id.second_Btn);
            TextView titleTextView = runtimePermissionDialog.findViewById(R.id.title);

            titleTextView.setText(ParentalUtils.getLocalizedString(activity, R.string.access_permissions));
            messageTextView.setText(ParentalUtils.getLocalizedString(activity, R.string.message_permissions));

            iconImageView.setBackgroundResource(R.drawable.ic_man_user);
            closeBtn.setText(ParentalUtils.getLocalizedString(activity, R.string.close));
            layoutSecondBtn.setText(ParentalUtils.getLocalizedString(activity, R.string.access_request));

            if (!runtimePermissionDialog.isShowing())
                runtimePermissionDialog.show();

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ProfileTools takes precedence: when its resumed instance exists, refusal
                        // turns the feature off there. Otherwise the given activity is finished
                        // only if the feature's own screen has an instance.
                        ProfileTools profileTools = ProfileTools.getResumedInstance();
                        switch (requestCode) {
                            case 3: {
                                LocationActivity locationActivityInstance = LocationActivity.getInstance();
                                if (profileTools != null) {
                                    profileTools.locationSwitch.setOn(false);
                                    profileTools.locationSwitch.setColorOn(activity.getResources().getColor(R.color.hBtnGray));
                                    // Stores 0 as the location state of the active profile,
                                    // matching the switch turned off.
                                    ProfileTools.database.setLocationState(ProfileTools.database.getActiveProfile().id, 0);
                                } else if (locationActivityInstance != null) {
                                    // The activity finished is the one passed in; the
                                    // LocationActivity instance serves only as a presence check.
                                    activity.finishAndRemoveTask();
                                    activity.finish();
                                }
                                break;
                            }
                            case 4: {
                                SmsAndCallLogsActivity smsAndCallLogsActivity = SmsAndCallLogsActivity.getInstance();
                                if (profileTools != null) {
                                    profileTools.smsCallSwitch.setOn(false);
                                    profileTools.smsCallSwitch.setColorOn(activity.getResources().getColor(R.color.hBtnGray));
                                    DeviceConfig config = ProfileTools.database.getActiveProfile();
                                    // Same pattern for call and SMS logs: 0 is stored for the
                                    // active profile alongside the switch turned off.
                                    ProfileTools.database.setCallSmsLogState(config.id, 0);

                                } else if (smsAndCallLogsActivity != null) {
                                    activity.finishAndRemoveTask();
                                    activity.finish();
                                }
                                break;
                            }
                            default:
                                // Any other code finishes the calling activity outright.
                                activity.finishAndRemoveTask();
                                activity.finish();
                        }
                        // Reached after every case, so the dialog closes whichever branch ran,
                        // unless an exception skipped it.
                        runtimePermissionDialog.dismiss();
                        runtimePermissionDialog.cancel();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

            layoutSecondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the system permission prompt appears.
                    runtimePermissionDialog.dismiss();
                    runtimePermissionDialog.cancel();
                    // The missing list is computed at click time, so permissions granted since the
                    // dialog opened are not asked again.
                    permissionList = ParentalUtils.getMissingPermissions(activity, requestCode);
                    // The click already runs on the UI thread, so runOnUiThread executes this
                    // Runnable immediately instead of posting it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String[] permissions = new String[permissionList.size()];
                                // toArray fills the presized array; an empty list yields an empty
                                // array.
                                permissions = permissionList.toArray(permissions);
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            } catch (Exception e) {
                                ExceptionLogger.logException("", e);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            ExceptionLogger.logException("ShowDialogrunTimePermission", e);
        }
    }

    /**
     * Closes the alert without running either button's action, since only the button handlers read
     * actionType. The field keeps its reference.
     */
    public static void dismissAlertDialog() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the prompt is showing; the field keeps its reference until the next show call
     * replaces it.
     */
    public static void dismissAccessibilityDialog() {
        try {
            if (accessibilityDialog != null && accessibilityDialog.isShowing()) {
                accessibilityDialog.dismiss();
                accessibilityDialog.cancel();
            }
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }

    public static void dismissAdministratorDialog() {
        try {
            if (administratorDialog != null && administratorDialog.isShowing()) {
                administratorDialog.dismiss();
                administratorDialog.cancel();
            }
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }

    /**
     * Unlike the other dismiss methods, this one also clears the field.
     * showRuntimePermissionDialog handles a null field by creating a new dialog.
     */
    public static void dismissRuntimePermissionDialog() {
        try {
            if (runtimePermissionDialog != null && runtimePermissionDialog.isShowing())
                runtimePermissionDialog.dismiss();
            runtimePermissionDialog = null;
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }

    /**
     * Finishes the activity returned by AlertDialog.getActiveDialog(), a class of this package
     * since no import names it. The alertDialog field is unaffected.
     */
    public static void closeAlertActivity() {
        try {
            Activity activity = AlertDialog.getActiveDialog();
            if (activity != null)
                activity.finish();
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }

    /**
     * Leaves the usageStateDialog reference in place; the next showUsageStateDialog replaces it.
     */
    public static void dismissUsageStateDialog() {
        try {
            if (usageStateDialog != null && usageStateDialog.isShowing()) {
                usageStateDialog.dismiss();
                usageStateDialog.cancel();
            }
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
    }

}
