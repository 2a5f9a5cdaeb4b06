package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.jalsafen.parentalcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.DeviceConfig;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** tower: cell_id, lac, mcc, mnc */
    private void location(String profileId, String lat, String lon, long seconds, String... tower) {
        ContentValues v = new ContentValues();
        String[] columns = {"cell_id", "lac", "mcc", "mnc"};
        for (int i = 0; i < tower.length; i++) v.put(columns[i], tower[i]);
        v.put("lat", lat);
        v.put("lon", lon);
        // Time is in seconds; 1700003600 is 3600 s, one hour, after 1700000000, which makes the
        // second row the latest.
        v.put("time", seconds);
        v.put("profile_id", profileId);
        new ParentalDatabaseHelper(app).getWritableDatabase().insert("location_logs", null, v);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private String sara() {
        // Sets LANGUAGE, then saves an active profile named Sara and returns its generated id for
        // the rows to use.
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        DeviceConfig profile = new DeviceConfig();
        profile.setName("Sara");
        profile.setActive(true);
        new AppDataAccess(null, app).saveProfile(profile, false, false, true);
        return profile.getProfileId();
    }

    /**
     * The activity is built fresh for each call, and only Marker overlays are kept, so other map
     * overlays do not affect the counts.
     */
    private List<Marker> markers() {
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class).setup().get();
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : ((MapView) screen.findViewById(R.id.osmMap)).getOverlays())
            if (o instanceof Marker) markers.add((Marker) o);
        return markers;
    }

    @Test
    public void theLatestStoredLocationIsMarkedOnTheMap() {
        String profile = sara();
        location(profile, "35.70", "51.40", 1700000000L);
        location(profile, "35.80", "51.50", 1700003600L);

        List<Marker> markers = markers();
        // Two rows are stored but only one marker is expected: the row at 35.80, 51.50.
        assertEquals(1, markers.size());
        assertEquals(35.80, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(51.50, markers.get(0).getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void aRecordWithOnlyTowerDataIsMarkedAtTheTowersPoint() throws Exception {
        StandInServer.start(8443);
        // Latitude and longitude are "0.0" here, so the position has to come from the tower
        // fields.
        location(sara(), "0.0", "0.0", 1700000000L, "12345", "100", "432", "11");

        List<Marker> markers = markers();
        assertEquals(1, markers.size());
        // The 1e-9 tolerance demands these coordinates as good as exactly.
        assertEquals(35.6997, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(51.3380, markers.get(0).getPosition().getLongitude(), 1e-9);
    }
}
