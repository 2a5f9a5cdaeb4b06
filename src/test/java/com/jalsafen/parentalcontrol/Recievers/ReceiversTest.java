/*
 * Sends real broadcasts through the application and idles the main looper, so both the manifest
 * receivers and those SocketService registers on creation run. Helpers drain the shadow's
 * started-service queue and match entries by class and action. startSocketService discards what
 * the service started, so later reads show only what each broadcast caused. The usage tests seed
 * 60 s for today, send an on and an off broadcast about a second apart, and expect the stored
 * total to grow by that second. The daily-reset tests check the repeating alarm and what firing it
 * clears.
 */
package com.jalsafen.parentalcontrol.Recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.DeviceConfig;
import app.model.TimedValue;

import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Services.Communication;
import com.jalsafen.parentalcontrol.Services.SocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Boot and the alarm reach the manifest receivers; the other broadcasts reach those SocketService registers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDataAccess dao = new AppDataAccess(null, app);

    private void broadcast(Intent intent) {
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // caller checks the results.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call empties the queue, so a later call returns only the services started since.
     */
    private List<Intent> startedServices() {
        List<Intent> list = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) list.add(i);
        return list;
    }

    /**
     * Expects every listed intent to carry a component. A null action matches any action.
     */
    private static boolean starts(List<Intent> services, Class<?> type, String action) {
        for (Intent i : services)
            if (type.getName().equals(i.getComponent().getClassName()) && (action == null || action.equals(i.getAction())))
                return true;
        return false;
    }

    private void startSocketService() {
        // Idling after create lets the service register its receivers and run posted work. The
        // drain then drops the services it started, so callers see only later ones.
        Robolectric.buildService(SocketService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        startedServices();
    }

    private static TimedValue today(String name) {
        // Builds the key as year/month/day from the current calendar. Calendar.MONTH is
        // zero-based, so the fifth day of the third month gives a value ending in /2/5.
        Calendar c = Calendar.getInstance();
        TimedValue key = new TimedValue();
        key.setName(name);
        key.setValue(c.get(Calendar.YEAR) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.DAY_OF_MONTH));
        return key;
    }

    /** Stores 60 s for today under name, runs the on/off pair a second apart, gives today's total. */
    private long usageAfterOnOff(String name, Intent on, Intent off, Runnable goOffline) throws Exception {
        TimedValue earlier = today(name);
        // The earlier 60 s is saved under today's key before the service starts, so it is the
        // starting total.
        earlier.setTimestamp(60);
        dao.saveUsage(earlier);
        startSocketService();
        broadcast(on);
        // A real sleep of 1100 ms makes at least one full second pass between the on and off
        // broadcasts, so the total should reach 61 s.
        Thread.sleep(1100);
        // Changes the platform state before the off broadcast, so the receiver sees the new state
        // when it handles it.
        goOffline.run();
        broadcast(off);
        // Reads the total with a fresh key for today, which matches the stored row by name and
        // date.
        return dao.findUsage(today(name)).getTimestamp();
    }

    @Test
    public void bootStartsTheSocketService() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A null action means any SocketService start counts.
        assertTrue(starts(startedServices(), SocketService.class, null));
    }

    @Test
    public void unlockSchedulesTheDailyResetAndAsksForLoginWhenThisAppIsInFront() {
        // Clears a login instance left by another test, marks the wizard complete and grants usage
        // access before the service starts.
        LoginActivity.instance = null;
        PrefsHelper.putBoolean(app, "PARENTALCONTROL", "WIZARD_COMPLETE", true);
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        long now = System.currentTimeMillis();
        // A daily usage entry for this app, last used now, makes it the most recently used app.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        startSocketService();
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));

        List<Intent> services = startedServices();
        assertTrue(starts(services, SocketService.class, null));
        assertTrue(starts(services, Communication.class, "13"));
        for (Intent i : services)
            if ("13".equals(i.getAction())) assertFalse(i.getBooleanExtra(AppConstants.isSettingModeKey, true));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The reset alarm repeats every INTERVAL_DAY and reaches BroadCastAlarmManager through its
        // PendingIntent.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(BroadCastAlarmManager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aLaterUnlockLeavesTheDailyResetAsItRuns() {
        PrefsHelper.putBoolean(app, "PARENTALCONTROL", "WIZARD_COMPLETE", true);
        startSocketService();
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reset = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(reset); // it runs and moves on a day

        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // After the second unlock there is still exactly one alarm, and its trigger is the fired
        // one's plus a day, so the unlock left the running schedule alone.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(reset.triggerAtTime + AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aNewDayClearsTheDailyCounters() throws Exception {
        DeviceConfig profile = new DeviceConfig();
        profile.setName("Sara");
        profile.setActive(true);
        dao.saveProfile(profile, false, false, true);
        // Seeds a timing for the profile so the reset has used seconds to clear.
        dao.saveUsageTiming("10000", "30", "600", profile.getProfileId(), "0", "0");
        // LAST_SAVED_DAY two days back (2 × 86400000 ms) makes the alarm receiver see a new day.
        PrefsHelper.putLong(app, "PARENTALCONTROL", "LAST_SAVED_DAY", System.currentTimeMillis() - 2 * 86400000L);
        // A non-zero failure count shows whether the reset clears it.
        ParentalUtils.failureCount = 3;
        // An explicit intent to the alarm receiver, like the one the scheduled alarm delivers.
        broadcast(new Intent(app, BroadCastAlarmManager.class));
        // The reset has not finished when the broadcast returns, so the test polls up to 100 × 50
        // ms, five seconds, until LAST_SAVED_DAY falls within the last minute.
        for (int i = 0; i < 100 && PrefsHelper.getLong(app, "PARENTALCONTROL", "LAST_SAVED_DAY") < System.currentTimeMillis() - 60000; i++) Thread.sleep(50);

        assertEquals(0, dao.getProfileTiming(profile.getProfileId(), "10000").getUsedSeconds());
        assertEquals(0, ParentalUtils.failureCount);
        assertTrue(PrefsHelper.getLong(app, "PARENTALCONTROL", "LAST_SAVED_DAY") > System.currentTimeMillis() - 60000);
    }

    @Test
    public void mobileDataTimeIsAddedWhenTheNetworkGoesAway() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the private type name by reflection so getTypeName returns MOBILE.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The same CONNECTIVITY_ACTION intent is sent twice. Only the active network, cleared
        // between the two sends, tells on from off.
        long total = usageAfterOnOff("10004", change, change, () -> shadowOf(cm).setActiveNetworkInfo(null));
        // The 60 s seeded plus at least one measured second gives 61. The bound below 70 allows
        // for slack in the run.
        assertTrue(String.valueOf(total), total >= 61 && total < 70);
    }

    @Test
    public void bluetoothTimeIsAddedWhenItIsSwitchedOff() throws Exception {
        Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The Bluetooth state travels in EXTRA_STATE, so nothing has to change between the
        // broadcasts and the offline step is empty.
        long total = usageAfterOnOff("10005", new Intent(state).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON),
                new Intent(state).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF), () -> { });
        assertTrue(String.valueOf(total), total >= 61 && total < 70);
    }
}
