/*
 * Drives the admin message tab of ContactUsActivity from start to finish. Rows are written
 * straight into admin_messages, and the activity opens on that tab. The test reads the fragment's
 * static list view and deletes one message through the trash icon and its confirm dialog. It then
 * checks both the database and the adapter.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalsafen.parentalcontrol.Activities.ContactUsActivity;
import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.AppConstants;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AdminMessageFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void addMessage(String title, String body) {
        ContentValues m = new ContentValues();
        m.put("title", title);
        m.put("body", body);
        m.put("time", "1700000000");
        // Inserts through a new database helper so the rows exist before the activity reads them.
        new ParentalDatabaseHelper(app).getWritableDatabase().insert("admin_messages", null, m);
    }

    @Test
    public void messagesAreListedAndTheTrashWithConfirmDeletesOne() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        addMessage("Update", "A new version is out");
        addMessage("Welcome", "Thanks for joining");
        // Tab 1 is the message list. Idling the main looper runs work the fragment posted while
        // loading.
        Robolectric.buildActivity(ContactUsActivity.class, new Intent().putExtra(AppConstants.currentTabKey, 1)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppDataAccess dao = new AppDataAccess(null, app);
        // Showing the list leaves no unread messages, so the count text is "0".
        assertEquals("0", dao.getUnreadAdminMessageCountText());
        ListView list = AdminMessageFragment.messageListView;
        assertEquals(2, list.getAdapter().getCount());
        // Both messages share the same time, and the one left afterwards is the first inserted, so
        // position 0 shows the second one.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove_imageView).performClick();
        // The trash icon only opens a dialog; the delete happens on the dialog's second button.
        DialogHelper.alertDialog.findViewById(R.id.second_Btn).performClick();
        assertEquals(1, dao.getAdminMessages().size());
        assertEquals("Update", dao.getAdminMessages().get(0).getPackageName());
        // The adapter drops the row without the activity being rebuilt.
        assertEquals(1, AdminMessageFragment.messageListView.getAdapter().getCount());
    }
}
