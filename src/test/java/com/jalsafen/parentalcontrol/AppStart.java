/*
 * Runs the app headless. launch resolves the launcher activity and builds it. It then advances the
 * main looper one second at a time, and after each second follow starts every queued service and
 * builds the next queued activity, so the activity returned is the last one started. visibleTexts
 * walks the view tree for printing. The start test wraps the run between StandInServer start and
 * stop on port 8443 and renders the front window into a bitmap.
 */
package com.jalsafen.parentalcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

/**
 * The app's start with Robolectric as its host: `mvn test -Dtest=AppStart` (see README). Starts the
 * stand-in server, launches the manifest's MAIN/LAUNCHER activity, lets the main looper run the
 * screens' timers, follows the activities and services the app starts by itself, then prints the
 * screen in front with its visible texts and saves its window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Launches the app and follows it; returns the activity in front. */
    public static Activity launch(long seconds) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Queries for this package's MAIN/LAUNCHER activities; get(0) takes the first match and
        // throws if there is none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Setting the component makes the intent explicit, so start can load its class by name.
        launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        Activity front = start(launcher);
        // Each pass is one simulated second. With seconds at 0, the launcher activity is returned
        // without any idling.
        for (long s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A null result means nothing new was started, so the current front activity stays.
            Activity next = follow(front);
            if (next != null) front = next;
        }
        return front;
    }

    private static Activity start(Intent intent) {
        try {
            // Loads the class named by the intent and checks that it extends Activity; asSubclass
            // throws ClassCastException if it does not.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the create, start, resume and visible steps, so the returned activity is
            // on screen.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked, so launch and follow need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Starts what the app asked for since the last look: services first, then the newest activity. */
    private static Activity follow(Activity front) {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Drains the application's queue of started services. Each one is created and given one
        // start command with flags 0 and start id 1. Any services it queues in turn are picked up
        // by the same loop.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Only one activity is taken per call. The front activity's queue is checked before the
        // application's, and anything else stays queued for the next second.
        Intent next = shadowOf(front).getNextStartedActivity();
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        // An intent without a component, such as an implicit settings action, is not started.
        if (next == null || next.getComponent() == null) return null;
        return start(next);
    }

    /**
     * Collects non-empty texts depth-first in child order. A view that is not VISIBLE drops its
     * whole subtree, so a GONE or INVISIBLE parent hides its children's texts even when they are
     * visible themselves.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void start() throws Exception {
        StandInServer.start(8443);
        try {
            // The run length comes from the start.seconds system property, or 5 when it is unset.
            Activity front = launch(Long.getLong("start.seconds", 5));
            View window = front.getWindow().getDecorView();
            System.out.println("Screen in front: " + front.getClass().getName());
            for (String text : visibleTexts(window)) System.out.println("  " + text.replace('\n', ' '));
            // The bitmap takes the decor view's laid-out size. The NATIVE graphics mode on the
            // class makes draw produce real pixels.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            // Stopping in finally frees the port even when the launch or the drawing fails.
            StandInServer.stop();
        }
    }
}
