package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;

import com.jalsafen.parentalcontrol.R;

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

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void location(String profileId, String lat, String lon, long seconds) {
        ContentValues v = new ContentValues();
        v.put("lat", lat);
        v.put("lon", lon);
        v.put("time", seconds);
        v.put("profile_id", profileId);
        new ParentalDatabaseHelper(app).getWritableDatabase().insert("location_logs", null, v);
    }

    @Test
    public void theLatestStoredLocationIsMarkedOnTheMap() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        DeviceConfig profile = new DeviceConfig();
        profile.setTimezone("Sara");
        profile.setRooted(true);
        new AppDataAccess(null, app).saveProfile(profile, false, false, true);
        location(profile.getModel(), "35.70", "51.40", 1700000000L);
        location(profile.getModel(), "35.80", "51.50", 1700003600L);

        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class).setup().get();
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : ((MapView) screen.findViewById(R.id.osmMap)).getOverlays())
            if (o instanceof Marker) markers.add((Marker) o);
        assertEquals(1, markers.size());
        assertEquals(35.80, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(51.50, markers.get(0).getPosition().getLongitude(), 1e-9);
    }
}
