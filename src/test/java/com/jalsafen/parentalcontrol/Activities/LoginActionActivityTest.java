/*
 * Checks changing a number password on LoginActionActivity. A parent is stored with the SHA-1 hash
 * of "13579" and sort order 1. A save with a wrong current password keeps that hash and leaves the
 * screen open. A save with the right one stores the new hash, drops the old one, starts
 * LoginActivity and finishes.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.AesUtil;
import app.database.AppDataAccess;
import app.model.ListEntry;

@RunWith(RobolectricTestRunner.class)
public class LoginActionActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the same new value into both the new and the confirm fields, so a mismatch between
     * them is never what rejects a save.
     */
    private void save(LoginActionActivity screen, String current, String next) {
        ((EditText) screen.findViewById(R.id.currentPass_editText)).setText(current);
        ((EditText) screen.findViewById(R.id.register_password_editText)).setText(next);
        ((EditText) screen.findViewById(R.id.registerconfirm_editText)).setText(next);
        screen.findViewById(R.id.save_Button).performClick();
    }

    @Test
    public void numberPasswordChangesOnlyWithTheCurrentOne() {
        AppDataAccess dao = new AppDataAccess(null, context);
        ListEntry parent = new ListEntry();
        parent.setTitle(AesUtil.sha1Hash("13579"));
        // Sort order 1 is the kind LoginActivityTest shows being stored for a number password; 2
        // is stored for a pattern.
        parent.setSortOrder(1);
        dao.insertParent(parent);
        LoginActionActivity screen = Robolectric.buildActivity(LoginActionActivity.class).setup().get();
        screen.findViewById(R.id.passwordnumber_button).performClick();

        // "11111" does not match the stored hash, so the save must change nothing.
        save(screen, "11111", "24680");
        assertTrue(dao.hasProfile(AesUtil.sha1Hash("13579")));
        assertFalse(screen.isFinishing());

        save(screen, "13579", "24680");
        assertTrue(dao.hasProfile(AesUtil.sha1Hash("24680")));
        assertFalse(dao.hasProfile(AesUtil.sha1Hash("13579")));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
