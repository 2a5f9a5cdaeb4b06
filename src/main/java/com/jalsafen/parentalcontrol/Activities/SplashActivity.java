/*
 * Shows a full-screen splash with a particle animation, applies the saved app language, and after
 * a 3-second delay routes the user based on stored preference flags. The flags lead to one of
 * three outcomes: the agreement screen, the setup wizard, or starting the Communication service.
 * The delayed routing step is kept in the next field, so onStop can cancel it and onRestart can
 * post it again. The splash finishes itself once routing succeeds.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.CrashLogHandler;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Libraries.splash.ParticleView;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

public class SplashActivity extends AppCompatActivity {
    private ParticleView particleView;
    /**
     * Created while the activity is being built on the main thread, so the posted routing step
     * also runs on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Null until onCreate posts the routing step; it stays null if onCreate fails before that
     * point, which is why onRestart checks it.
     */
    private Runnable next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first, so a crash anywhere later, on any thread without its own handler,
        // reaches CrashLogHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));
        try {
            // Window features must be requested before setContentView, so this has to come ahead
            // of inflating the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            /**
             * Set Application language
             */
            try {
                // A stored LANGUAGE of 1 selects English; any other value, including an unset
                // preference, selects Farsi. A failure here is only printed, so the splash still
                // shows. Applied before the layout is inflated, so the layout takes it.
                LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
            } catch (Exception e) { e.printStackTrace(); }

            setContentView(R.layout.activity_splash);

            /** Set status bar color */
            Window window = this.getWindow();
            // The translucent flag is cleared and system bar drawing is enabled so that the colour
            // set below is actually drawn; setStatusBarColor exists only from API 21, hence the
            // version check.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }
            /** particle View in Splash Screen */
            particleView = findViewById(R.id.pv_2);
            // An animation failure is only printed, so the delayed routing below is still
            // scheduled.
            try {
                particleView.startAnim();
            } catch (Exception e) { e.printStackTrace(); }


            /** Start next activity or skip it (held back while the splash is stopped) */
            handler.postDelayed(next = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Three branches: a value of 1 skips the agreement and lets the wizard
                        // flag decide, 0 opens the agreement screen, and any other value opens the
                        // setup wizard.
                        int rulesAgreementStatus = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD");
                        if(rulesAgreementStatus==1){
                            boolean isWizardComplete = PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "WIZARD_COMPLETE");
                            // When the wizard flag is false, nothing is started here and the
                            // splash only finishes.
                            if(isWizardComplete){
                                Intent intent = new Intent(getApplicationContext(), Communication.class);
                                intent.setAction(String.valueOf(13));
                                Bundle extras = new Bundle();
                                intent.putExtras(extras);
                                startService(intent);
                            }
                        }else if(rulesAgreementStatus==0){
                            Intent intent = new Intent(SplashActivity.this, AgreementActivity.class);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getApplicationContext(), WizardStepperActivity.class);
                            // Started from the application context rather than from the activity,
                            // which requires FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }


                        // Skipped if starting the service or activity throws, which leaves the
                        // splash on screen.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        } catch (Exception e) { ExceptionLogger.logException(null ,  e); }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending routing so it does not fire while the splash is hidden.
        handler.removeCallbacks(next);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posts the full 3-second wait again, not the time that was left. For example, if the
        // splash was stopped 2 s in, routing runs 3 s after the restart.
        if (next != null) handler.postDelayed(next, 3000);
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            ParentalUtils.checking=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
