/*
 * Displays the current profile's stored location logs on an osmdroid map. It shows either a single
 * flag for the newest processed point or, once the logs panel has been opened, a numbered route
 * across a chosen date range. onCreate configures osmdroid storage, binds the views, builds the
 * slide menu and the count spinner, prepares the map and then loads with no range. A search reads
 * the Gregorian date strings kept in the date views' tags, converts them to seconds and calls
 * loadLocationLogs. That method resolves each record's coordinates from its latitude/longitude
 * fields or, failing that, from a cell-tower lookup, and places markers and segments through
 * addMarker and drawRouteTwoPoints. The showingLogs flag, the firstPoint/secondPoint pair,
 * pointCount and routeCallCount are shared state that decide whether a record becomes a lone
 * marker or part of a route.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.StringListAdapter;
import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.BitmapScaler;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.time.JalaliDate;
import app.constants.time.PersianCalendar;
import app.time.TimeUtil;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.GeoLocationTask;
import app.model.MapMarker;
import app.model.SessionRecord;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.Libraries.persionCalender.date.PersianDatePickerDialog;
import com.jalsafen.parentalcontrol.Libraries.persionCalender.utils.PersianCalendarDate;
import com.jalsafen.parentalcontrol.Libraries.slidemenu.SlideMenu;
import com.jalsafen.parentalcontrol.Libraries.slidemenu.SlideMenuBuilder;
import com.jalsafen.parentalcontrol.R;
import com.google.android.gms.maps.model.LatLng;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

/**
 * Acts as the listener for the Persian date picker, whose results arrive in onDateSet, and for
 * marker taps on the map, which arrive in onMarkerClick.
 */
public class LocationActivity extends AppCompatActivity implements PersianDatePickerDialog.OnDateSetListener, Marker.OnMarkerClickListener {

    /**
     * onCreate and onResume set this to the running activity, while onPause and onBackPressed set
     * it back to null, so getInstance returns null whenever the screen is paused.
     */
    public static LocationActivity instance = null;
    TextView pageNameView, logDateView, detailsView, countView, closeView, serviceTypeView;
    /**
     * Tile source with zoom 0 to 19 and 256-pixel PNG tiles fetched from three interchangeable
     * hosts. initMapView uses it when passed false, which onCreate does because offlineMap starts
     * false.
     */
    public static final OnlineTileSourceBase mapnikTileSource = new XYTileSource("HttpMapnik", 0, 19, 256, ".png",
            new String[]{"http://a.tile.openstreetmap.org/",
                    "http://b.tile.openstreetmap.org/",
                    "http://c.tile.openstreetmap.org/"},
            "© OpenStreetMap contributors");
    /**
     * The two Gregorian pickers are created only when the saved language is English; in Persian
     * mode PersianDatePickerDialog is used instead.
     */
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    /**
     * Rebuilt on every search from the seconds values, in the form startTime=...&endTime=....
     */
    String queryString;
    /**
     * Both are created in initViews, and logService reads through dataSource; every method that
     * queries logs depends on initViews having run first.
     */
    private AppDataAccess logService;
    private ParentalDatabaseHelper dataSource;
    /**
     * Set in onCreate to the yyyy/MM/dd pattern with Locale.US, so the Gregorian pickers always
     * write ASCII digits into the date tags that the search strips and converts.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Filled from ParentalUtils.getMissingPermissions inside the permission-result callback.
     */
    List<String> permissionList;
    public static LocationActivity getInstance() {
        return instance;
    }
    /**
     * Built in setupMenus; onBackPressed and the menu icon both dereference it, so setupMenus must
     * run before either can fire.
     */
    public SlideMenu drawer;
    private View slideMenuView;
    RelativeLayout loadingPanel;
    ImageView menuImageView, spinnerArrowView;
    Spinner logCountSpinner;
    FrameLayout mapFrame,logsFrame;
    org.osmdroid.config.IConfigurationProvider osmConfig;
    LinearLayout logsMenuDialog, currentLocationView, closeMenuDialog;
    ProgressBar progressBar;
    MapView mapView;
    TextView startDateView, endDateView, searchButton;
    org.osmdroid.api.IMapController mapController;
    /**
     * Starts at 15 and is passed to setupMap and moveCamera. A route load sets it to 25, and no
     * shown code resets it, so later single-point loads zoom to 25 as well.
     */
    int zoomLevel = 15 ;
    double defaultZoom = 15, minZoom = 7;
    /**
     * Running label for route markers. loadLocationLogs resets it to 0, and each drawn segment
     * increments it before the label bitmap is made, so labels on one route read 1, 2, 3 and so
     * on.
     */
    long pointCount = 0;
    /**
     * Hold the seconds strings produced by a search; the current-location loads pass null for
     * both.
     */
    String startTime = null, endTime = null;
    /**
     * Switches loadLocationLogs between single-marker mode (false) and route mode (true).
     */
    public boolean showingLogs = false;
    /**
     * True only while the loop in loadLocationLogs handles its first record.
     */
    private boolean firstItem = true;
    /**
     * Sliding pair of route endpoints. onCreate seeds both with fixed coordinates, and firstPoint
     * is never set back to null, so every record lands in secondPoint; after a segment,
     * secondPoint becomes firstPoint and is cleared.
     */
    LatLng firstPoint = null, secondPoint = null;
    /**
     * Always the marker created most recently by addMarker, or the empty marker from initMapView
     * before any has been added; both close handlers act on whatever this holds.
     */
    Marker markerOverlay;
    /**
     * Kept when the overlay list is trimmed with retainAll, so clearing markers and route lines
     * never removes the compass.
     */
    Overlay compassOverlay;
    /**
     * Tells onDateSet which view to fill. The Persian start-date click sets it to true, the
     * end-date click sets it to false, and onDateSet clears it after filling the start date.
     */
    boolean pickingStartDate = false, offlineMap = false;
    /**
     * Copied from the tapped marker's title in onMarkerClick and read by LocationInfoWindow.onOpen
     * when the window appears.
     */
    String infoText = null;
    /**
     * Counts drawRouteTwoPoints calls in the current load; the finally block of loadLocationLogs
     * resets it to 0, so the first call of every load is the seeding call.
     */
    int routeCallCount = 0;

    /**
     * Info window inflated from the location_child_info layout; its label text comes from the
     * activity's infoText field rather than from the marker passed to onOpen.
     */
    private class LocationInfoWindow extends org.osmdroid.views.overlay.infowindow.InfoWindow {
        public LocationInfoWindow(int layoutResId, MapView m) {
            super(layoutResId, m);
        }

        /**
         * Fills the label and wires the close icon each time the window opens; a missing view id
         * raises an exception that is only logged.
         */
        @Override
        public void onOpen(Object o) {
            try {
                TextView txtLabel = mView.findViewById(R.id.location_textview);
                ImageView closeImageView = mView.findViewById(R.id.closeLocationInfo_imageView);
                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the info window of whichever marker markerOverlay holds when the
                        // icon is tapped.
                        markerOverlay.closeInfoWindow();
                    }
                });
                // infoText is read at open time, so onMarkerClick must assign it before calling
                // showInfoWindow.
                txtLabel.setText(infoText);

            } catch (Exception ex) {
                ExceptionLogger.logException("MyInfoWindow", ex);
            }
        }

        @Override
        public void onClose() {

        }
    }

    // true unless the saved language is English
    private boolean isPersianLanguage() {
        // The language id is read from the PARENTALCONTROL preferences; only the value 1 selects
        // English, and any other value gives Persian.
        try {
            int language = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
            if (language == 1) { // English
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed preference read falls back to Persian, the same result as any id other than
            // 1.
            return true;
        }
    }

    /**
     * Centers the map on a fixed coordinate at zoom 6; used when a load finds no records or a
     * record without usable coordinates.
     */
    private void setDefaultArea() {
        try {
            LatLng latLng = new LatLng(33.2719962, 52.8222333);
            moveCamera(latLng, 6);
        } catch (Exception ex) {
            ExceptionLogger.logException("setDefultAreaMap", ex);
        }
    }

    /**
     * Needs mapController, so it must run after initMapView. It applies the current zoomLevel,
     * limits zoom to the range 5 to 18 and centers on a fixed start point that the first load then
     * moves away from.
     */
    private void setupMap() {
        try {
            mapController.setZoom(zoomLevel);
            mapView.setMinZoomLevel(5d);
            mapView.setMaxZoomLevel(18d);
            GeoPoint startPoint = new GeoPoint(35.7698678, 51.3739048);
            mapController.setCenter(startPoint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the built-in MAPNIK source when mapOffline is true and the custom mapnikTileSource
     * otherwise, attaches a compass overlay and keeps a reference to it for later retainAll calls,
     * then stores the controller used by setupMap and moveCamera.
     */
    private void initMapView(boolean mapOffline) {
        try {
            mapView = findViewById(R.id.osmMap);
            mapView.setTileSource(mapOffline ? org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK : mapnikTileSource);
            org.osmdroid.views.overlay.compass.CompassOverlay overlay = new org.osmdroid.views.overlay.compass.CompassOverlay(
                    getApplicationContext(), new org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider(getApplicationContext()), mapView);
            overlay.enableCompass();
            mapView.getOverlays().add(overlay);
            compassOverlay = overlay;
            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);
            mapController = mapView.getController();
            // Replaces the user agent that onCreate set with this app's package name.
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue(getPackageName());
            mapView.setClickable(true);
            //adds the ZoomIn and ZoomOut buttons
            mapView.setBuiltInZoomControls(true);
            mapView.setUseDataConnection(true);
            // Initialize Marker Overlay
            markerOverlay = new Marker(mapView);
            // osmConfig is assigned at the top of onCreate, before this method is called, so it is
            // not null here.
            osmConfig.getOsmdroidTileCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // shows the map frame and hides the logs frame
    private void showMapFrame() {
        try {
            loadingPanel.setVisibility(View.GONE);
            mapFrame.setVisibility(View.VISIBLE);
            logsFrame.setVisibility(View.GONE);
            menuImageView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Items come from the R.array.logCount resource. The search handler maps the selected item id
     * 0 to 4 onto 5, 10, 20, 30 or 50 logs.
     */
    private void setupLogCountSpinner() {
        try {
            ArrayList<String> logCountArray = new ArrayList<String>();
            logCountArray.addAll(Arrays.asList(getResources().getStringArray(R.array.logCount)));
            StringListAdapter localDataListAdapter = new StringListAdapter(this, R.layout.lock_spinner, R.id.txt, logCountArray);
            logCountSpinner.setAdapter(localDataListAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the center at once, then animates to the same point and applies the zoom; invalidate
     * forces a redraw so overlays added just before appear.
     */
    private void moveCamera(LatLng latLng, int zoomLevel) {
        try {
            GeoPoint newLocation = new GeoPoint(latLng.latitude, latLng.longitude);
            mapController.setCenter(newLocation);
            mapController.animateTo(newLocation);
            mapController.setZoom(zoomLevel);
            mapView.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Loads up to logCount records for the current profile between startTime and endTime (nulls
     * and 0 for the current-location view) and draws them. A null result shows a not-found toast,
     * and an empty list silently resets to the default area. The inner catch means a bad record
     * ends the loop while the map frame is still shown, and the finally block always restores the
     * search button and clears routeCallCount.
     */
    public void loadLocationLogs(String startTime, String endTime, int logCount) {
        try {
            // Resetting here makes route labels start from 1 on every load.
            pointCount = 0;
            this.startTime = startTime;
            this.endTime = endTime;
            try {
                // The profile id scopes the query; a failure to get the current profile is caught
                // by the inner catch, and the map frame is still shown.
                String myProfile = logService.getCurrentProfile().getProfileId();
                List<SessionRecord> list = logService.getLocationLogs(this.startTime, this.endTime, logCount, myProfile);
                if (list == null) {
                    Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.not_found_location), Toast.LENGTH_LONG).show();
                    setDefaultArea();
                    // show map
                    List<Overlay> mapOverels;
                    mapOverels = mapView.getOverlays();
                    // retainAll with a singleton of the compass removes every marker and route
                    // line while keeping the compass.
                    mapOverels.retainAll(Collections.singleton(compassOverlay));
                } else {
                    if (list != null) {
                        // Records are walked in the reverse of the order getLocationLogs returns
                        // them, so the last one walked is the first one the query returned.
                        Collections.reverse(list);
                    }
                    if (list.size() > 0) {
                        int size = list.size();
                        int index = 0;
                        for (SessionRecord record : list) {
                            String name;
                            // index is 1-based. Comparing it with size later identifies the final
                            // record, which is the only one that gets a flag in route mode.
                            index++;
                            if (index == 1) {
                                firstItem = true;
                            } else {
                                firstItem = false;
                            }
                            String lat = record.getLatitude();
                            String lon = record.getLongitude();
                            String cellId = record.getCellId();
                            String mcc = record.getMcc();
                            String mnc = record.getMnc();
                            String lac = record.getLac();
                            double logLat = 0.0;
                            double logLong = 0.0;
                            // The literal string "0.0" counts as missing, so such a record falls
                            // through to the cell-tower lookup instead of being plotted at zero
                            // coordinates.
                            if (lat != null && lat.equals("0.0")) {
                                lat = null;
                            }
                            if (lon != null && lon.equals("0.0")) {
                                lon = null;
                            }
                            if (lat != null && lon != null) {
                                logLat = Double.parseDouble(lat);
                                logLong = Double.parseDouble(lon);
                            } else {
                                // use tower location
                                if (cellId != null && mcc != null && mnc != null && lac != null) {
                                    GeoLocationTask task = new GeoLocationTask();
                                    // get() waits for the lookup task's result before the loop
                                    // continues, so each tower lookup holds up the records after
                                    // it.
                                    String result = task.execute(cellId, lac, mcc, mnc).get();
                                    if (result != null) {
                                        // The response holds a nested JSON string under the
                                        // location key, which is parsed again to read the lat and
                                        // lng values. All three key names pass through
                                        // ParentalUtils.translate before use.
                                        JSONObject json = new JSONObject(result);
                                        if (json.has(ParentalUtils.translate(getApplicationContext(), AppConstants.locationKey))) {
                                            name = json.getString(ParentalUtils.translate(getApplicationContext(), AppConstants.locationKey));
                                            json = new JSONObject(name);
                                            lat = json.getString(ParentalUtils.translate(getApplicationContext(), AppConstants.latKey));
                                            lon = json.getString(ParentalUtils.translate(getApplicationContext(), AppConstants.lngKey));
                                            if (lat != null && lon != null) {
                                                logLat = Double.parseDouble(lat);
                                                logLong = Double.parseDouble(lon);
                                            } else {
                                                Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.error_get_location), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else {
                                        Log.i("location result is null", "can not found last location via tower");
                                    }
                                } else {
                                    Log.i("location not found", "can not found last location via gps and tower");
                                }
                            }
                            // Both zero means neither GPS nor tower gave a position. The return
                            // ends the whole load, so any remaining records are skipped, although
                            // the finally block still runs.
                            if (logLat == 0.0 && logLong == 0.0) {
                                setDefaultArea();
                                showMapFrame();
                                return;
                            }
                            name = record.getTime();
                            if (name == null) {
                                name = record.getUserName();
                            }
                            // The timestamp is read from the time field, or from the user name
                            // when time is null, and must be all digits or parsing throws. The
                            // inner catch then ends the loop.
                            long seconds = Long.parseLong(name);
                            // values longer than 10 digits are in milliseconds
                            if (name.length() > 10) {
                                // For example, a 13-digit value 1234567890123 becomes 1234567890,
                                // while a 10-digit value is used as is.
                                seconds = seconds / 1000;
                            }
                            // The default text is the formatted date followed by the clock string;
                            // Persian mode rebuilds it below.
                            String date = TimeUtil.TimeFormat.formatDateFromSeconds(seconds) + " " + TimeUtil.TimeFormat.formatClock(seconds, true);
                            if (isPersianLanguage()) {
                                date = TimeUtil.TimeFormat.formatDateFromSeconds(seconds);
                                // The Persian path expects the formatted date as three
                                // slash-separated numbers. Any other shape throws, and the inner
                                // catch ends the load.
                                String[] items = date.split("/");
                                JalaliDate jalaliDate = new JalaliDate(Integer.valueOf(items[0]), Integer.valueOf(items[1]), Integer.valueOf(items[2]));
                                date = ParentalUtils.toPersianDigits(jalaliDate.toJalaliString()) + " " +
                                        ParentalUtils.toPersianDigits((TimeUtil.TimeFormat.formatClock(seconds, true)));
                            }
                            String markerText = ParentalUtils.getFormattedString(getApplicationContext(), R.string.last_present_location_time, new Object[0]) + "\n" + date;
                            // The flag is decoded and scaled to 130 by 130 for each record, even
                            // in route mode, where only the last record shows it.
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.flag);
                            bmp = BitmapScaler.scaleBitmap(bmp, 130, 130);
                            LatLng position = new LatLng(logLat, logLong);
                            // Because onCreate seeds firstPoint, this branch only runs if
                            // firstPoint is somehow null; in practice each record's position goes
                            // into secondPoint.
                            if (firstPoint == null) {
                                firstPoint = position;
                            } else {
                                secondPoint = position;
                            }

                            if (this.showingLogs) {
                                // zoom level for show route point
                                zoomLevel = 25;
                                if (this.firstItem) {
                                    // the first point is centered by moveCamera below
                                }
                            } else {
                                // show only the current location
                                mapView.getOverlays().retainAll(Collections.singleton(compassOverlay));
                                addMarker(position, markerText, bmp, index);
                            }
                            // zoom to the map
                            moveCamera(position, zoomLevel);

                            // Single-marker mode stops here for each record; the route steps below
                            // need route mode and a full point pair.
                            if (!showingLogs || firstPoint == null || secondPoint == null) {
                                continue;
                            }

                            MapMarker startLocationMarker = new MapMarker();
                            startLocationMarker.setPosition(firstPoint);
                            // Both endpoint markers carry the current record's text, and
                            // drawRouteTwoPoints attaches that text to the numbered marker it
                            // places at the segment's start.
                            startLocationMarker.setSnippet(markerText);
                            MapMarker endLocationMarker = new MapMarker();
                            endLocationMarker.setPosition(secondPoint);
                            endLocationMarker.setSnippet(markerText);
                            Log.d("sizeList", "" + size);
                            Log.d("index", "" + index);
                            // Only the final record (size == index) also gets the flag icon;
                            // earlier points show just the numbered circles added by
                            // drawRouteTwoPoints.
                            if (size == index) {
                                // create marker for last point
                                addMarker(position, markerText, bmp, index);
                            }
                            // draw the segment between the two points
                            drawRouteTwoPoints(startLocationMarker, endLocationMarker, index, false);
                            // store second point for next set as first point
                            firstPoint = secondPoint;
                            // Clearing secondPoint means the next record fills it afresh, so each
                            // segment links consecutive records.
                            secondPoint = null;
                        }
                    } else {
                        // An empty list resets the map the same way as a null list, but without
                        // the not-found toast.
                        setDefaultArea();
                        // show map
                        List<Overlay> mapOverels;
                        mapOverels = mapView.getOverlays();
                        mapOverels.retainAll(Collections.singleton(compassOverlay));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached even after the inner catch swallows an error, so the map frame and menu icon
            // come back after a failed load.
            showMapFrame();
        } catch (Exception ex) {
            ExceptionLogger.logException("onMapReady_baseActivity", ex);
        } finally {
            // The progress bar is always hidden and the route count cleared, even after the early
            // return for a zero point.
            setLoading(false);
            routeCallCount = 0;
        }
    }


    /**
     * Draws one route segment and its numbered start marker. Worked example: with records A, B, C
     * in route mode, the call for A only raises routeCallCount to 1 and returns, which discards
     * the pair left over from onCreate or earlier loads. The call for B draws A to B with label 1
     * at A, and the call for C draws B to C with label 2 at B.
     */
    public void drawRouteTwoPoints(MapMarker startLocationMarker, MapMarker endLocationMarker, int pointIndex, boolean regularPoint) {
        try {
            routeCallCount++;
            // the first call only seeds the route, nothing is drawn yet
            if (routeCallCount == 1) {
                return;
            }
            // Incremented before the label is made, so the first drawn segment is labeled 1.
            pointCount += 1;
            String title = startLocationMarker.getTitle();
            String infoText = startLocationMarker.getSnippet();
            LatLng spLatLng = startLocationMarker.getPosition();
            LatLng startLatLng = startLocationMarker.getPosition();
            double latStart = startLatLng.latitude;
            double longStart = startLatLng.longitude;
            GeoPoint startPoint = new GeoPoint(latStart, longStart);

            LatLng epLatLng = endLocationMarker.getPosition();
            double latEnd = epLatLng.latitude;
            double longEnd = epLatLng.longitude;
            GeoPoint endPoint = new GeoPoint(latEnd, longEnd);
            List polygons = new ArrayList();
            List<GeoPoint> childList = new ArrayList<>();
            childList.add(startPoint);
            childList.add(endPoint);
            polygons.add(childList);
            // A polygon built from just the two endpoints renders as a line between them, in the
            // wizard_text_color stroke at width 15.
            org.osmdroid.views.overlay.Polygon routeLine = new org.osmdroid.views.overlay.Polygon();
            routeLine.setFillColor(getResources().getColor(R.color.wizard_text_color));
            routeLine.setPoints(childList);
            routeLine.setStrokeWidth(15);
            routeLine.setTitle("A sample polygon");
            routeLine.setStrokeColor(getResources().getColor(R.color.wizard_text_color));
            routeLine.setHoles(polygons);
            mapView.getOverlayManager().add(routeLine);
            // The label text is the running segment number; for example, the third drawn segment
            // produces "3", in Persian or English digits depending on the language.
            Bitmap bitmap = createLabelBitmap(String.valueOf(pointCount), R.drawable.circleloading);
            bitmap = BitmapScaler.scaleBitmap(bitmap, 50, 50);
            // The numbered circle sits on the segment's start point, and its title is the snippet
            // text, which onMarkerClick will show.
            addMarker(spLatLng, infoText, bitmap, pointIndex);

        } catch (Exception ex) {
            ExceptionLogger.logException("drawRouteTwoPoints", ex);
        }
    }

    // builds a mutable copy of the drawable with the label drawn on it
    public Bitmap createLabelBitmap(String label, int drawableResource) {
        try {

            // we check language
            String title = label;
            // Digits are converted to match the saved language before measuring, so the text
            // bounds match the glyphs actually drawn.
            if (isPersianLanguage()) {
                title = ParentalUtils.toPersianDigits(title);
            } else {
                title = ParentalUtils.toEnglishDigits(title);
            }

            // The text size is density times 450 pixels, which makes the text large relative to
            // the drawable before it is scaled down to 50 by 50 by the caller.
            float scale = getResources().getDisplayMetrics().density;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableResource);
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // text size in pixels
            paint.setTextSize((int) (scale * 450));
            // text shadow
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            Rect bounds = new Rect();
            paint.getTextBounds(title, 0, title.length(), bounds);
            // The text is placed by fractions of the free space: for a 300-pixel-wide bitmap and
            // 120-pixel-wide text, x = (300 - 120) / 6 = 30; y is (height + text height) / 5
            // measured to the baseline.
            int x = (bitmap.getWidth() - bounds.width()) / 6;
            int y = (bitmap.getHeight() + bounds.height()) / 5;
            canvas.drawText(title, x, y, paint);

            return bitmap;
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * On a tap, copies the marker's title into infoText before opening a fresh LocationInfoWindow,
     * so onOpen reads the right text; it returns false from the listener.
     */
    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        try {
            infoText = marker.getTitle();
            marker.getInfoWindow();
            new LocationInfoWindow(R.layout.location_child_info, mapView);
            marker.setInfoWindow(new LocationInfoWindow(R.layout.location_child_info, mapView));
            marker.showInfoWindow();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reapplies localized strings to every label. The search handler compares the date views' text
     * with these same from_date and to_date strings to decide whether a date has been picked.
     */
    public void updateTexts() {
        try {
            pageNameView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_location));
            logDateView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.log_location_date));
            detailsView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.location_details_log));
            startDateView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.from_date));
            endDateView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.to_date));
            countView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.location_count));
            searchButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.search));
            closeView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.close));
            serviceTypeView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.request_location_service_type_log));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the progress bar and the search button, so a second search cannot be started while a
     * load is running; loadLocationLogs turns it back off in its finally block.
     */
    public void setLoading(boolean loading) {
        try {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new marker each call and replaces markerOverlay with it. Anchor 0.5, 0.9 puts the
     * icon's horizontal center and a point near its bottom on the coordinate, and the title set
     * here is what onMarkerClick later shows.
     */
    public void addMarker(LatLng position, String title, Bitmap bitmap, int pointIndex) {
        try {
            // create marker and add to map
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            GeoPoint geoPoint = new GeoPoint(position.latitude, position.longitude);
            markerOverlay = new Marker(mapView);
            markerOverlay.setPosition(geoPoint);
            markerOverlay.setIcon(drawable);
            markerOverlay.setAnchor(0.5f, 0.9f);
            markerOverlay.setOnMarkerClickListener(this);
            new LocationInfoWindow(R.layout.location_child_info, mapView);
            mapView.getOverlays().add(markerOverlay);
            // add info to markerOverlay
            markerOverlay.setTitle(title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // when click on the back arrow button
    public void goback(View view) {
        try {
            onBackPressed();
        } catch (Exception ex) {
            ExceptionLogger.logException("goback location", ex);
        }
    }


    /**
     * Receives a Persian date with a zero-based month, converts it through PersianCalendar.convert
     * and stores the Gregorian result as a yyyy/MM/dd tag, while the view shows the Persian date
     * in Persian digits.
     */
    @Override
    public void onDateSet(PersianDatePickerDialog view, int selectedYear, int selectedMonth, int selectedDay) {
        try {
            selectedMonth += 1;
            // The month is raised by one for the displayed text and lowered again here, because
            // PersianDate is built with the zero-based month.
            PersianCalendar.PersianDate pDate = new PersianCalendar.PersianDate(selectedYear, selectedMonth - 1, selectedDay);
            String convertedDate = "";
            pDate = PersianCalendar.convert(pDate);
            // the month of the converted date is zero-based
            convertedDate = String.valueOf(pDate.getYear()) + "/" + String.valueOf(pDate.getMonth() + 1) + "/" + String.valueOf(pDate.getDay());
            // A four-digit year with a one-digit month or day is shorter than 10 characters; for
            // example, month 3 and day 7 become 03 and 07, matching the fixed yyyy/MM/dd form the
            // Gregorian pickers produce.
            if (convertedDate.length() < 10) {
                String[] dateParts = convertedDate.split("/");
                //fill the leading zero first month and day number
                if (dateParts[1].length() < 2) dateParts[1] = "0" + dateParts[1];
                if (dateParts[2].length() < 2) dateParts[2] = "0" + dateParts[2];
                //now rebuild the string
                convertedDate = dateParts[0] + "/" + dateParts[1] + "/" + dateParts[2];
            }
            // the shown text uses Persian digits
            String dateText;
            // The shown text is not zero-padded; for example, Persian month index 2 with day 9
            // appears as year/3/9 in Persian digits.
            dateText = String.valueOf(selectedYear) + "/" + String.valueOf(selectedMonth) + "/" + String.valueOf(selectedDay);
            dateText = ParentalUtils.toPersianDigits(dateText);
            if (pickingStartDate) {
                startDateView.setText(dateText);
                startDateView.setTag(convertedDate);
                // Clearing the flag here means a later date with no fresh start-date click goes to
                // the end date view.
                pickingStartDate = false;
            } else {
                endDateView.setText(dateText);
                endDateView.setTag(convertedDate);
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("onDateSet", ex);
        }
    }



    /**
     * Builds the slide menu hidden, anchored at END, or at START when the language is Persian. Its
     * listener methods are empty. The logs item hides the drawer, swaps to the logs frame and
     * turns on route mode.
     */
    public void setupMenus() {
        try {
            closeMenuDialog = findViewById(R.id.closeMenuDialog_linearLayout);
            logsMenuDialog = findViewById(R.id.logsMenuDialog_linearLayout);
            slideMenuView = findViewById(R.id.menu_slideView);
            int gravity = Gravity.END;
            if (ParentalUtils.isPersian(getApplicationContext())) gravity = Gravity.START;
            class MenuListener implements SlideMenu.Listener.VisibilityListener, SlideMenu.Listener.SlideListener {
                @Override
                public void onSlide(float slideOffset) {

                }

                @Override
                public void onVisibilityChanged(int newState) {

                }
            }
            drawer = new SlideMenuBuilder(slideMenuView).withListeners(new MenuListener())
                    .withStartGravity(gravity).withLoggingEnabled(true).withGesturesEnabled(true)
                    .withStartState(SlideMenu.State.HIDDEN).build();
            closeMenuDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.hide();
                }
            });
            logsMenuDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        drawer.hide();
                        mapFrame.setVisibility(View.GONE);
                        logsFrame.setVisibility(View.VISIBLE);
                        menuImageView.setVisibility(View.GONE);
                        // This flag switches loadLocationLogs from showing a single point to
                        // drawing a route. The current-location button resets it to false.
                        showingLogs = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
    }

    /**
     * Creates the data access objects and binds every view field; setupMenus, setupLogCountSpinner
     * and the click handlers in onCreate all depend on these fields being set.
     */
    public void initViews() {
        try {
            dataSource = new ParentalDatabaseHelper(getApplicationContext());
            logService = new AppDataAccess(dataSource, getApplicationContext());
            progressBar = findViewById(R.id.location_progressBar);
            loadingPanel = findViewById(R.id.loadingPanel);
            loadingPanel.setVisibility(View.GONE);
            searchButton = findViewById(R.id.location_bt_show_history);
            startDateView = findViewById(R.id.start_date_textview);
            endDateView = findViewById(R.id.end_date_textview);
            spinnerArrowView = findViewById(R.id.arrowSpinnerLogCount_imageView);
            logCountSpinner = findViewById(R.id.logCount_spinner);
            menuImageView = findViewById(R.id.menuLocation_imageView);
            currentLocationView = findViewById(R.id.currentLocation);
            mapFrame = findViewById(R.id.mapFrame_frameLayout);
            logsFrame = findViewById(R.id.logsFrame_frameLayout);
            pageNameView = findViewById(R.id.page_name);
            logDateView = findViewById(R.id.log_location_date_textView);
            detailsView = findViewById(R.id.location_details_log_textView);
            countView = findViewById(R.id.location_count_textView);
            closeView = findViewById(R.id.close_textView);
            serviceTypeView = findViewById(R.id.request_location_service_type_log_textView);
            // show the map frame and hide the logs frame
            mapFrame.setVisibility(View.VISIBLE);
            logsFrame.setVisibility(View.GONE);
            menuImageView.setVisibility(View.VISIBLE);
            // Empty tags keep getTag().toString() in the search handler from meeting a null tag
            // before any date is picked.
            startDateView.setTag("");
            endDateView.setTag("");
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    /**
     * Clears instance first. An open logs frame is switched back to the map, and an open drawer is
     * hidden; these early returns consume the press without calling super. Otherwise it finishes
     * and also runs super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        try {
            instance = null;
            // when back on the logs frame
            if (logsFrame.getVisibility() == View.VISIBLE) {
                mapFrame.setVisibility(View.VISIBLE);
                logsFrame.setVisibility(View.GONE);
                menuImageView.setVisibility(View.VISIBLE);
                return;
            }
            if (drawer.isVisible()) {
                drawer.hide();
                return;
            }
            finish();
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // osmdroid configuration is set before setContentView, so the MapView inflated from the
        // layout uses these storage paths.
        super.onCreate(savedInstanceState);
        try {
            osmConfig = org.osmdroid.config.Configuration.getInstance();
            osmConfig.setUserAgentValue("org.osmdroid.library");
            // Below API level 30 the base and tile cache paths come from StorageUtils.getStorage.
            // From API 30 on, an osmdroid folder is created beside the app's files directory, with
            // a tile subfolder for the cache.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                osmConfig.setOsmdroidBasePath(org.osmdroid.tileprovider.util.StorageUtils.getStorage());
                osmConfig.setOsmdroidTileCache(org.osmdroid.tileprovider.util.StorageUtils.getStorage());
            } else {
                String respath = getApplicationContext().getFilesDir().getParent();
                File osm = new File(respath, "osmdroid");
                osm.mkdirs();
                osmConfig.setOsmdroidBasePath(osm);
                File basePath = new File(osmConfig.getOsmdroidBasePath().getAbsolutePath(), "tile");
                osmConfig.setOsmdroidTileCache(basePath);
            }

            setContentView(R.layout.activity_locatiion);
            instance = this;
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }
            // Order matters: the views must be bound before the menus and spinner use them, and
            // initMapView must create the controller before setupMap and the first load use it.
            initViews();
            setupMenus();
            setupLogCountSpinner();
            initMapView(offlineMap);
            setupMap();

            updateTexts();
            // Fixed seed pair: the first drawRouteTwoPoints call of a route load discards it, and
            // in single-marker mode it is never drawn.
            firstPoint = new LatLng(35.7583145, 51.3991893);
            secondPoint = new LatLng(35.7548254, 51.3990444);
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            // get the start date
            startDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // we adjust persian and english language
                        if (isPersianLanguage()) {
                            pickingStartDate = true;
                            PersianCalendarDate persianDate = new PersianCalendarDate();
                            String startDate = startDateView.getText().toString();
                            // The shown text is compared with a fixed placeholder literal. Any
                            // other text is converted to ASCII digits and split on slashes to
                            // preset the picker, with its month made zero-based.
                            if (!startDate.equals("از تاریخ")) {
                                startDate = ParentalUtils.toEnglishDigits(startDateView.getText().toString());
                                String[] parts = startDate.split("/");
                                if (parts != null && parts.length > 1) {
                                    persianDate.setPersianDate(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]));
                                }
                            }
                            // The activity itself is the listener, so the picked date arrives in
                            // onDateSet with pickingStartDate set to true.
                            PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(LocationActivity.this, persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay());
                            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                        } else {
                            // we get start date
                            startDatePicker = new DatePickerDialog(LocationActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    Calendar newDate = Calendar.getInstance();
                                    newDate.set(year, month, dayOfMonth);
                                    startDateView.setTag(dateFormat.format(newDate.getTimeInMillis()));
                                    startDateView.setText(dateFormat.format(newDate.getTimeInMillis()));
                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            startDatePicker.show();
                        }
                    } catch (Exception ex) {
                        ExceptionLogger.logException("", ex);
                    }
                }
            });
            // get the end date
            endDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        if (isPersianLanguage()) {
                            pickingStartDate = false;
                            PersianCalendarDate persianDate = new PersianCalendarDate();
                            String endDate = endDateView.getText().toString();
                            if (!endDate.equals("تا تاریخ")) {
                                endDate = ParentalUtils.toEnglishDigits(endDateView.getText().toString());
                                String[] parts = endDate.split("/");
                                if (parts != null && parts.length > 1) {
                                    persianDate.setPersianDate(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]));
                                }
                            }
                            PersianDatePickerDialog datePickerDialog = PersianDatePickerDialog.newInstance(LocationActivity.this, persianDate.getPersianYear(), persianDate.getPersianMonth(), persianDate.getPersianDay());
                            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                        } else {
                            endDatePicker = new DatePickerDialog(LocationActivity.this, new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    Calendar newDate = Calendar.getInstance();
                                    newDate.set(year, month, dayOfMonth);
                                    endDateView.setTag(dateFormat.format(newDate.getTimeInMillis()));
                                    endDateView.setText(dateFormat.format(newDate.getTimeInMillis()));

                                }
                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            endDatePicker.show();
                        }

                    } catch (Exception ex) {
                        ExceptionLogger.logException("", ex);
                    }
                }
            });
            // Tapping the arrow icon opens the spinner's dropdown as if the spinner itself had
            // been tapped.
            spinnerArrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        logCountSpinner.performClick();
                    } catch (Exception ex) {
                        ExceptionLogger.logException(null, ex);
                    }
                }
            });
            // Validates both dates, converts the yyyy/MM/dd tags to seconds strings, checks their
            // order, maps the spinner choice to a log count, clears the map and runs a load. Any
            // exception restores the search button.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (startDateView == null) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_start_date_location), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (endDateView == null) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_end_date_location), Toast.LENGTH_LONG).show();
                            return;
                        }
                        startTime = startDateView.getTag().toString();
                        endTime = endDateView.getTag().toString();
                        String startText = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.from_date);
                        // Text still equal to the localized placeholder means no date was picked,
                        // so the search stops with a toast.
                        if (startDateView.getText().equals(startText)) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_start_date_location), Toast.LENGTH_LONG).show();
                            return;
                        }
                        String endText = ParentalUtils.getLocalizedString(getApplicationContext(), R.string.to_date);
                        if (endDateView.getText().equals(endText)) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_end_date_location), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Slashes are stripped first; for example, a tag in yyyy/MM/dd form
                        // becomes an eight-digit yyyyMMdd string before dateStringToSeconds
                        // converts it.
                        startTime = startTime.replace("/", "");
                        endTime = endTime.replace("/", "");
                        startTime = TimeUtil.TimeFormat.dateStringToSeconds(startTime);
                        endTime = TimeUtil.TimeFormat.dateStringToSeconds(endTime);
                        // Both values are parsed with Integer.valueOf, so seconds above 2147483647
                        // throw and fall into the catch. When the end is earlier than the start,
                        // both texts are reset to the start_date and end_date strings.
                        if (Integer.valueOf(endTime) < Integer.valueOf(startTime)) {
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.delay_endtime), Toast.LENGTH_LONG).show();
                            startDateView.setText(getResources().getString(R.string.start_date));
                            endDateView.setText(getResources().getString(R.string.end_date));
                            return;
                        }
                        // Selected item ids 0 to 4 give 5, 10, 20, 30 or 50 logs; any other id
                        // keeps the default of 5.
                        int logCount = 5;
                        int selectedLogCount = Integer.valueOf(String.valueOf(logCountSpinner.getSelectedItemId()));
                        switch (selectedLogCount) {
                            case 0:
                                logCount = 5;
                                break;
                            case 1:
                                logCount = 10;
                                break;
                            case 2:
                                logCount = 20;
                                break;
                            case 3:
                                logCount = 30;
                                break;
                            case 4:
                                logCount = 50;
                                break;
                        }
                        queryString = "startTime=" + startTime + "&endTime=" + endTime;
                        // setLoading(true) hides the search button until the finally block of
                        // loadLocationLogs shows it again.
                        setLoading(true);
                        mapView.getOverlays().retainAll(Collections.singleton(compassOverlay));
                        loadLocationLogs(startTime, endTime, logCount);

                    } catch (Exception ex) {
                        setLoading(false);
                        ExceptionLogger.logException("search_LogLocation", ex);
                    }

                }
            });
            // Opens the slide menu only if it is not already visible.
            menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!drawer.isVisible()) {
                        drawer.show();
                    }
                }
            });
            // Closes any open info window, leaves route mode and loads with a null range and a
            // count of 0 to show a single current position.
            currentLocationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    markerOverlay.closeInfoWindow();
                    // the current location is a single point, not a route
                    showingLogs = false;
                    loadLocationLogs(null, null, 0);
                }
            });
            // The initial load runs in single-marker mode because showingLogs starts false.
            loadLocationLogs(null, null, 0);
            // hide the main activity's loading panel
            MainActivity mainActivity = MainActivity.getActiveInstance();
            if (mainActivity != null) {
                mainActivity.loadingPanel.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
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

    /**
     * Handles only request code 10, the same code it uses when it asks again. Each of the four
     * permissions starts as granted in the map, so any permission missing from the results counts
     * as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            try {
                // every permission starts as granted and is overwritten by the results
                Map<String, Integer> requestResultMap = new HashMap();
                requestResultMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                requestResultMap.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                requestResultMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                requestResultMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // check results are empty?
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        requestResultMap.put(permissions[i], grantResults[i]);
                    // check permissions are granted?
                    if (requestResultMap.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && requestResultMap.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && requestResultMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && requestResultMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        //-If all permissions are granted
                        permissionList = ParentalUtils.getMissingPermissions(getApplicationContext(), 3);
                        // Even when all four are granted, getMissingPermissions with argument 3 is
                        // asked again, and any non-null list opens the runtime permission dialog
                        // before onResume is called directly.
                        if (permissionList != null) {
                            DialogHelper.showRuntimePermissionDialog(this, 3);
                        }
                        this.onResume();
                    } else {
                        // request the missing permissions again
                        permissionList = ParentalUtils.getMissingPermissions(getApplicationContext(), 3);
                        // Asks again for whatever getMissingPermissions reports, using request
                        // code 10 so the answer comes back to this method.
                        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 10);
                        // when no rationale can be shown, send the user to the app settings
                        if (!ActivityCompat.shouldShowRequestPermissionRationale
                                (this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                && !ActivityCompat.shouldShowRequestPermissionRationale
                                (this, Manifest.permission.ACCESS_FINE_LOCATION)
                                && !ActivityCompat.shouldShowRequestPermissionRationale
                                (this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale
                                        (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // When none of the four permissions can show a rationale, a toast is
                            // shown and the app's system settings page is opened through its
                            // package URI.
                            Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString
                                    (getApplicationContext(), R.string.screen_permissions), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            instance = LocationActivity.this;
            ParentalUtils.checking = true;
            // change app lock status
            LockController appLocker = new LockController();
            appLocker.checkAutoLock(getApplicationContext(), this, false);
            try {
                int languageId = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
                String languageCode = "fa";
                // Preference id 1 selects the en locale; any other value, including a failed read
                // that skips this block, leaves fa applied or unchanged.
                if (languageId == 1) { // English
                    languageCode = "en";
                }
                LocaleSwitcher.setAppLocale(this, languageCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logService.markLocationsUnread();
        } catch (Exception ex) {
            ExceptionLogger.logException("onResume location activity", ex);
        }
    }

}
