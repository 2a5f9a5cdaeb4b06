/*
 * Builds the AlertDialog activity with the extras of a logout confirmation (type 6, both buttons
 * visible) and checks that both button labels come from the intent. Clicking the second button
 * must start LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, so the login is left alone in its task,
 * and must finish the dialog.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void logoutTypeShowsTheCallerTextsAndOkOpensTheLoginAlone() {
        // the extras of Main's logout confirm
        Intent intent = new Intent(context, AlertDialog.class)
                .putExtra(AppConstants.cancelBtnTxtKey, context.getString(R.string.cancel))
                .putExtra(AppConstants.messageKey, context.getString(R.string.exit_account))
                .putExtra(AppConstants.secondBtnTxtKey, context.getString(R.string.exit))
                .putExtra(AppConstants.typeWorkKey, 6)
                .putExtra(AppConstants.visibleCloseBtnKey, true)
                .putExtra(AppConstants.visibleSecondBtnKey, true);
        // The extras are read during setup, so they have to be on the intent before buildActivity.
        AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, intent).setup().get();
        Button ok = dialog.findViewById(R.id.second_Btn);
        // The second button's label must be the string passed as secondBtnTxtKey, not a layout
        // default.
        assertEquals(context.getString(R.string.exit), ok.getText().toString());
        assertEquals(context.getString(R.string.cancel), ((Button) dialog.findViewById(R.id.close_btn)).getText().toString());
        ok.performClick();
        Intent login = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Tests the flag bit by masking, because other flags may be set alongside it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(dialog.isFinishing());
    }
}
