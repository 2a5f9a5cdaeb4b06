/*
 * Checks registration and uninstalling on LoginActivity. A number password with a recovery phone
 * is stored as a SHA-1 hash with sort order 1, and its account is sent to Communication with
 * action "15". A pattern drawn twice is stored with sort order 2 and opens the wizard. In
 * uninstall mode the right password removes the device admin and asks to delete the app. Helpers
 * empty Robolectric's started-intent queues, fill fields, and feed touch events to a pattern pad.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;
import com.jalsafen.parentalcontrol.Services.Communication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.constants.AesUtil;
import app.constants.AppConstants;
import app.database.AppDataAccess;
import app.model.ListEntry;

/** Registering the parent's password or pattern, and uninstalling with it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDataAccess dao = new AppDataAccess(null, app);

    /**
     * Each getNextStartedService or getNextStartedActivity call removes an intent from the queue.
     * The returned list is in queue order, and calling this only to discard empties that queue.
     */
    private List<Intent> started(boolean services) {
        List<Intent> list = new ArrayList<>();
        Intent i;
        while ((i = services ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null) list.add(i);
        return list;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Draws the nodes (1-9, row by row) on a pattern pad. */
    private static void draw(View pad, int... nodes) {
        // First runs 100 ms of looper time so that pending main-thread work is done before the
        // pad's width and height are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A cell is a third of the pad's shorter side, so the 3 x 3 grid fits even on a non-square
        // pad.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f, x = 0, y = 0;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < nodes.length; k++) {
            // Node n sits at column (n-1)%3 and row (n-1)/3, at the middle of the cell. With a
            // cell of 100, node 6 gives x = 2.5 * 100 = 250 and y = 1.5 * 100 = 150.
            x = ((nodes[k] - 1) % 3 + 0.5f) * cell;
            y = ((nodes[k] - 1) / 3 + 0.5f) * cell;
            // The first node goes down and the rest are moves, all with the same event time t.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifts at the last node's point. With no nodes, x and y stay 0 and only an UP at (0, 0)
        // is sent.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void numberPasswordIsStoredAndTheAccountIsSentWithAction15() throws Exception {
        // The fake ANDROID_ID is what the account intent must carry as its user name.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // isWizardKey is set so the test can check it is passed on into the account intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra(AppConstants.isWizardKey, true)).setup().get();
        login.findViewById(R.id.passwordnumber_button).performClick();
        type(login.getWindow().getDecorView(), R.id.register_password_editText, "24680");
        type(login.getWindow().getDecorView(), R.id.register_rePassword_editText, "24680");
        // This opens DialogHelper.forgotPasswordDialog; the phone typed there ends up as the
        // parent's subtitle and in the account intent.
        login.findViewById(R.id.register_retrive_textView).performClick();
        type(DialogHelper.forgotPasswordDialog.getWindow().getDecorView(), R.id.register_phoneNumber_editText, "09121234567");
        DialogHelper.forgotPasswordDialog.findViewById(R.id.close_button).performClick();
        // Empties the service queue so the loop below finds only services started by the login
        // click.
        started(true);
        login.findViewById(R.id.login_button).performClick();

        ListEntry parent = dao.getParent();
        assertEquals(AesUtil.sha1Hash("24680"), parent.getTitle());
        assertEquals(1, parent.getSortOrder());
        assertEquals("09121234567", parent.getSubtitle());
        Intent account = null;
        // Polls up to 100 times with 20 ms of real sleep, about 2 s, idling the looper each time.
        // If no action "15" intent appears, account stays null and the next line fails with a
        // NullPointerException.
        for (int k = 0; k < 100 && account == null; k++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i : started(true))
                if (Communication.class.getName().equals(i.getComponent().getClassName()) && "15".equals(i.getAction())) account = i;
        }
        assertEquals("device-1", account.getStringExtra(AppConstants.accountUserNameKey));
        // The password is sent as its hash, the same value that is stored, not as the typed
        // digits.
        assertEquals(AesUtil.sha1Hash("24680"), account.getStringExtra(AppConstants.passwordValueKey));
        assertEquals("09121234567", account.getStringExtra(AppConstants.phoneNumberKey));
        assertTrue(account.getBooleanExtra(AppConstants.isWizardKey, false));
    }

    @Test
    public void patternDrawnTwiceIsStoredAndOpensTheWizard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra(AppConstants.isWizardKey, true)).setup().get();
        View patternButton = login.findViewById(R.id.passwordpattern_button);
        // isShown checks that the pattern option is really on screen in wizard mode before it is
        // used.
        assertTrue(patternButton.isShown());
        patternButton.performClick();
        draw(login.findViewById(R.id.patternlock_lock9View), 1, 2, 3, 6);
        // Empties the activity queue after the first drawing, so that get(0) below is the screen
        // started by the confirming drawing.
        started(false);
        draw(login.findViewById(R.id.patternConfirm_LockView), 1, 2, 3, 6);

        ListEntry parent = dao.getParent();
        // The stored hash is of the node list's text form "[1, 2, 3, 6]", not of the raw numbers.
        assertEquals(AesUtil.sha1Hash("[1, 2, 3, 6]"), parent.getTitle());
        assertEquals(2, parent.getSortOrder());
        assertEquals(WizardStepperActivity.class.getName(), started(false).get(0).getComponent().getClassName());
    }

    @Test
    public void uninstallModeRemovesTheAdminAndAsksToDeleteThePackage() {
        ListEntry parent = new ListEntry();
        parent.setTitle(AesUtil.sha1Hash("13579"));
        parent.setSortOrder(1);
        dao.insertParent(parent);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        // The shadow marks the admin active, so its removal by the login click can be observed.
        shadowOf(dpm).setActiveAdmin(admin);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra(AppConstants.isUninstallMyAppModeKey, true)).setup().get();
        type(login.getWindow().getDecorView(), R.id.login_password_editText, "13579");
        started(false);
        login.findViewById(R.id.login_button).performClick();

        assertFalse(dpm.isAdminActive(admin));
        Intent delete = started(false).get(0);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete request targets this app's own package as a "package:" uri.
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }
}
