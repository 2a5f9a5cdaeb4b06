/*
 * Robolectric tests of MainActivity: its profile list, delete mode, guided tour, licence badge,
 * drawer, and the start with an uninstall pending. setUp saves two profiles whose dates run from
 * yesterday to a week ahead, with only the first active. It then builds the activity and idles the
 * main looper, so work posted during creation is done before any view is read. The row helper
 * forces measure and layout, because an unattached ListView has no children otherwise. The tour
 * test replays the last Communication intent through a real Communication service against a server
 * started on port 8443. It then polls the badge while the background sync completes, and checks
 * that the messages persist across a second activity and a second sync.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.fragments.AdminMessageFragment;
import app.model.AppInfo;
import app.model.DeviceConfig;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDataAccess dao = new AppDataAccess(null, app);
    /**
     * Rebuilt by every setUp, so no test sees another's screen.
     */
    private MainActivity main;
    /**
     * The last Communication intent seen by communicationActions, kept so a test can replay it
     * into a real service.
     */
    private Intent sent;

    /** Two profiles running from yesterday to next week, the first one switched on. */
    @Before
    public void setUp() {
        // Sets the language before the activity is built, so every run shows the same strings.
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        // yyyy/MM/dd is the form in which profiles keep their dates (ProfileInfoTest reads saved
        // dates back in it).
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        for (String name : new String[]{"Sara", "Omid"}) {
            DeviceConfig profile = new DeviceConfig();
            profile.setName(name);
            // 86400000 ms is one day: the start is one day back and the end seven days ahead, so
            // today is inside the range at any time of day.
            profile.setStartDate(format.format(System.currentTimeMillis() - 86400000L));
            profile.setEndDate(format.format(System.currentTimeMillis() + 7 * 86400000L));
            // Only Sara is active, so row 0 is the active row in the tests below.
            profile.setActive(name.equals("Sara"));
            dao.saveProfile(profile, false, false, true);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the runnables posted during creation, such as the list fill, before the tests touch
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        ListView list = main.findViewById(R.id.users_list);
        // measure(0, 0) passes UNSPECIFIED specs; laying out to 1000 by 2000 makes the ListView
        // create child views. getChildAt counts visible children, which matches adapter positions
        // only while the list is at the top.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    @Test
    public void switchingAProfileOnLeavesItTheOnlyActiveOne() {
        // Taps the switch on the second row, Omid's.
        row(1).findViewById(R.id.user_switch).performClick();
        // Advances the looper clock three seconds, so tasks the click posted with a delay run
        // before the database is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<DeviceConfig> profiles = dao.getProfiles(null, null);
        // Index 0 is taken to be Sara and index 1 Omid, as they were saved.
        assertFalse(profiles.get(0).isActive());
        assertTrue(profiles.get(1).isActive());
        assertEquals("Omid", dao.getActiveProfile().getName());
    }

    @Test
    public void clickOnTheActiveRowOpensItsTools() {
        row(0).findViewById(R.id.user_linearLayout).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileTools.class.getName(), next.getComponent().getClassName());
        // Opening a row also puts its profile in the static ParentalUtils.dataStore, which
        // ProfileTools reads.
        assertEquals("Sara", ParentalUtils.dataStore.getName());
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Actions of the Communication intents started since the last call; the last intent is kept in sent. */
    private List<String> communicationActions() {
        List<String> actions = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (Communication.class.getName().equals(i.getComponent().getClassName())) {
                // Only intents for Communication are kept; intents for other services are consumed
                // anyway.
                actions.add(i.getAction());
                sent = i;
            }
        return actions;
    }

    private String nextActivity() {
        // Pops a single activity; if none was started, getNextStartedActivity returns null and
        // this throws.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profilesFromTheDbAreListedAndNewUserOpensProfileInfoBlank() {
        assertEquals(View.GONE, main.emptyUserList.getVisibility());
        assertEquals(2, main.userList.getAdapter().getCount());
        // dataStore is filled first, so the null name below shows that add-user replaced it with a
        // blank profile.
        ParentalUtils.dataStore = dao.getActiveProfile();
        main.addUserButton.performClick();
        assertEquals(ProfileInfo.class.getName(), nextActivity());
        assertNull(ParentalUtils.dataStore.getName());
    }

    @Test
    public void selectedProfilesAreDeletedAfterTheConfirm() {
        // Set to true first, so the later assertFalse shows that the delete cleared it.
        PrefsHelper.putBoolean(app, "PARENTALCONTROL", "IS_RESTRIC_APP", true);
        // Enters delete mode and ticks select-all. In this mode the add-user button opens the
        // confirm dialog, whose second button carries out the delete.
        main.deleteButton.performClick();
        main.selectAllCheckBox.setChecked(true);
        main.addUserButton.performClick();
        DialogHelper.alertDialog.findViewById(R.id.second_Btn).performClick();
        // getProfiles returns null, not an empty list, once the table has no rows.
        assertNull(dao.getProfiles(null, null));
        // After the delete, APP_DEFUALT_BLOCK is reset to "0".
        assertEquals("0", PrefsHelper.getString(app, "PARENTALCONTROL", "APP_DEFUALT_BLOCK"));
        assertFalse(PrefsHelper.getBoolean(app, "PARENTALCONTROL", "IS_RESTRIC_APP"));
        assertEquals(View.VISIBLE, main.emptyUserList.getVisibility());
    }

    @Test
    public void rowsTappedInDeleteModeShowTheirTicksAndTheSelectAllTick() {
        // In delete mode, tapping a row toggles its tick instead of opening the profile; with both
        // rows ticked, select-all is ticked too.
        main.deleteButton.performClick();
        row(0).findViewById(R.id.user_linearLayout).performClick();
        row(1).findViewById(R.id.user_linearLayout).performClick();
        assertTrue(((CheckBox) row(0).findViewById(R.id.selectProfile_checkBox)).isChecked());
        assertTrue(main.selectAllCheckBox.isChecked());
    }

    @Test
    public void tourGoesFromTheTrialNoticeToTheListIntroAndItsEndSyncsTheAdminMessages() throws Exception {
        TextView title = main.findViewById(R.id.showcase_title);
        // The tour opens on the trial notice. The first close moves it to the list intro, and the
        // second ends it.
        assertEquals(ParentalUtils.getLocalizedString(app, R.string.trial_vers), title.getText().toString());
        // Drains the intents from setUp, so the last assert sees only the tour's own intent.
        communicationActions();
        main.findViewById(R.id.showcaseClose_button).performClick();
        assertEquals(ParentalUtils.getLocalizedString(app, R.string.profile_list_showcase_title), title.getText().toString());
        main.findViewById(R.id.showcaseClose_button).performClick();
        // Ending the tour saves DONT_SHOW_MAIN_WIZARD and sends a single Communication intent with
        // action "24".
        assertTrue(PrefsHelper.getBoolean(app, "PARENTALCONTROL", "DONT_SHOW_MAIN_WIZARD"));
        assertEquals(List.of("24"), communicationActions());

        // The server must be listening before the service runs, since the sync requests it.
        StandInServer.start(8443);
        // Runs Communication with the exact intent the activity sent, with its extras.
        Robolectric.buildService(Communication.class, sent).create().startCommand(0, 1);
        TextView badge = main.findViewById(R.id.adminMessage_tv_cnt);
        // The sync finishes off the main thread. This polls up to 400 times at 50 ms each (about
        // 20 s), idling the looper each time so results posted back are applied, and stops as soon
        // as the badge reads "2".
        for (int i = 0; i < 400 && !"2".equals(badge.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bage_adminMessage_frameLayout).getVisibility());

        // A later start shows the unread count before any sync.
        ActivityController<MainActivity> later = Robolectric.buildActivity(MainActivity.class).setup();
        TextView laterBadge = later.get().findViewById(R.id.adminMessage_tv_cnt);
        assertEquals("2", laterBadge.getText().toString());
        main.navFeedback.performClick();
        // Builds the messages screen from the intent the drawer started, so it gets the same
        // extras.
        ContactUsActivity messages = Robolectric.buildActivity(ContactUsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Tab 1 holds the admin messages. Its list view is reached through a static field of
        // AdminMessageFragment. Each item is an AppInfo whose package name holds the message
        // title.
        messages.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter list = AdminMessageFragment.messageListView.getAdapter();
        assertEquals(2, list.getCount());
        assertEquals("Version 2.0", ((AppInfo) list.getItem(0)).getPackageName());
        assertEquals("Welcome", ((AppInfo) list.getItem(1)).getPackageName());

        // Read messages leave no count when the main screen comes back, and a second sync stores none twice.
        later.pause().resume();
        assertEquals(View.GONE, later.get().findViewById(R.id.bage_adminMessage_frameLayout).getVisibility());
        // Clears the text so the loop below can tell when the next sync writes it; the loop waits
        // until the text is not empty.
        laterBadge.setText("");
        // Start id 2 marks this as a second command to the service.
        Robolectric.buildService(Communication.class, sent).create().startCommand(0, 2);
        for (int i = 0; i < 400 && laterBadge.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second sync reports "0" unread, and the table still has two rows, so no message was
        // stored twice.
        assertEquals("0", laterBadge.getText().toString());
        assertEquals(2, dao.getAdminMessages().size());
    }

    @Test
    public void trialDaysShowInTheBadgeAndTappingItOpensTheLicenceManager() {
        assertEquals(View.VISIBLE, main.licenseStatus.getVisibility());
        // The trial badge shows ParentalUtils.retryLimit as its number of days.
        assertEquals(String.valueOf(ParentalUtils.retryLimit), main.licenseLengthText.getText().toString());
        LicenseActivity.instance = null; // a licence screen left by another test class
        communicationActions();
        main.licenseStatus.performClick();
        // Tapping the badge sends one Communication intent, with action "0".
        assertEquals(List.of("0"), communicationActions());
    }

    @Test
    public void drawerOpensAboutFeedbackAndTheLicenceManager() {
        // Each click is followed by nextActivity, so the queue holds one intent at a time and the
        // order matches.
        main.navAbout.performClick();
        assertEquals(AboutActivity.class.getName(), nextActivity());
        main.navFeedback.performClick();
        assertEquals(ContactUsActivity.class.getName(), nextActivity());
        LicenseActivity.instance = null;
        communicationActions();
        main.navLicense.performClick();
        assertEquals(List.of("0"), communicationActions());
    }

    @Test
    public void pendingUninstallAsksTheSystemToUninstallAndCloses() {
        // The flag is set before a second MainActivity is built, because the activity checks it
        // while starting.
        PrefsHelper.putBoolean(app, "PARENTALCONTROL", "SHOULD_UNINSTALL", true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.isFinishing());
        List<String> actions = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) actions.add(i.getAction());
        assertTrue(actions.contains(Intent.ACTION_DELETE));
    }
}
